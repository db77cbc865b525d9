/*
 * Serializable summary of unread messages: total count, number of senders, and one sender's name
 * and text.
 */
package com.calrilix.app.lmz.data;

import java.io.Serializable;

public class NotificationData implements Serializable {
    public int msg_count;
    public int user_count ;
    public String name;
    public String text;
}
