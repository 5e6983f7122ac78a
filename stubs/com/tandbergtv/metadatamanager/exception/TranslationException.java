/*
 * Stand-in for the host platform's spec API (not part of this program): a spec document or asset
 * that could not be translated.
 */
package com.tandbergtv.metadatamanager.exception;

public class TranslationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TranslationException(String message, Throwable cause) {
        super(message, cause);
    }
}
