/*
 * Empty event whose type alone is the signal; it extends BaseEvent and holds no data.
 */
package com.dortevo.sdk.model.event;

public class HideLoadingEvent extends BaseEvent {
}
