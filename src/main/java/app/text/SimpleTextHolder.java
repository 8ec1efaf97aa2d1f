/*
 * Concrete holder that only forwards its text to the TextHolder constructor.
 */
package app.text;

public class SimpleTextHolder extends TextHolder{
    public SimpleTextHolder(String text) {
        super(text);
    }
}
