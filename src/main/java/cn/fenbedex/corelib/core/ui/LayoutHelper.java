package cn.fenbedex.corelib.core.ui;

import unnamed.DimensionHelper;

/** The app's LayoutUtils under the name the library's views use: DimensionHelper's members. */
public class LayoutHelper extends DimensionHelper {
}
