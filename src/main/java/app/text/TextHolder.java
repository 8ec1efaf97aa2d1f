/*
 * Abstract base that keeps the text given to its constructor for subclasses to read.
 */
package app.text;

public abstract class TextHolder {
    private String label = "";
    protected String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
