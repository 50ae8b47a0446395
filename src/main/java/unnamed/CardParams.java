package unnamed;

/** What a recommend card shows: the id of its content and the kind of that content. */
public class CardParams {
    public String cardId;

    public String legoType;
}
