/*
 * Plain data holder for one feedback message: who sent it, its text and its image URLs.
 */
package com.lib.feedback.model;

import java.util.List;

/**
 * One message of a feedback conversation.
 */
public class FeedbackMessage {
    /** 0: sent by the user; anything else: a reply. */
    public int type;
    public String content;
    public List<String> imageUrls;
}
