/*
 * Checked exception that carries only a message text about an invalid style.
 */
package com.gartalix.service.manager.style;

public class StyleInValidException extends Exception {
    private static final long serialVersionUID = -8244041154901142877L;

    public StyleInValidException(String string){
        super(string);
    }
}
