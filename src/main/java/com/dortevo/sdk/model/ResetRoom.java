package com.dortevo.sdk.model;

/**
 * Posted when the server no longer knows the stored room, so the chat screen asks for a new one.
 */
public class ResetRoom {
}
