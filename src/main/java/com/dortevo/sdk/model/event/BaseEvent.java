/*
 * Common empty supertype for the SDK's event objects, carrying no data.
 */
package com.dortevo.sdk.model.event;

public class BaseEvent {
}
