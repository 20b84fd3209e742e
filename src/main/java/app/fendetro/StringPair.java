/*
 * Holds two strings; the one-argument constructor leaves second as null.
 */
package app.fendetro;

public class StringPair {
    String first;
    String second;

    public StringPair(String first)
    {
        this.first = first;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
