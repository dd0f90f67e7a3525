package data;

/** One choice of a reading question. */
public class Choice {

    public String text;
    public int index;
    public boolean correct;
}
