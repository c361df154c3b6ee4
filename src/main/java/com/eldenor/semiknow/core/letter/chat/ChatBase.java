/*
 * Empty abstract base type for the chat package; it declares no members.
 */
package com.eldenor.semiknow.core.letter.chat;

public abstract class ChatBase {
}
