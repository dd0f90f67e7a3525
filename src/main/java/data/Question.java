package data;

import java.util.ArrayList;
import java.util.List;

/** A question about a reading text, with its choices. */
public class Question {

    public int id;
    public String text;
    public List<Choice> choices = new ArrayList<>();
}
