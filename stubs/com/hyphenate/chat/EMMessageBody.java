/*
 * Stand-in for the hyphenate chat and help-desk client (it can't be had here): what a message
 * carries (text or image).
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
