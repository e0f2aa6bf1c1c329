/*
 * Holds an email and a feedback text, both set once in the constructor and afterwards only
 * readable.
 */
package ru.evdano.sort.wat.model;

public final class FeedbackData {
    private final String email;
    private final String feedback;

    public final String getEmail() {
        return this.email;
    }

    public final String getFeedback() {
        return this.feedback;
    }

    public FeedbackData(String email, String feedback) {
        this.email = email;
        this.feedback = feedback;
    }
}
