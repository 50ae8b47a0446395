package cn.fenbedex.corelib.core;

/** The type of value a stored preference holds. */
public enum PrefType {
    INTEGER,
    LONG,
    STRING
}
