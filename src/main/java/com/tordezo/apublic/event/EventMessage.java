/*
 * Pairs an event type with a click state; both default to none until the constructor sets them.
 */
package com.tordezo.apublic.event;

public class EventMessage {
    public ClickState clickState = ClickState.none;
    public EventType eventType = EventType.none;
    public EventMessage(EventType eventType, ClickState clickState){
        this.eventType = eventType;
        this.clickState = clickState;
    }
}
