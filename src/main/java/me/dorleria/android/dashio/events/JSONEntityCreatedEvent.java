/*
 * Event object that carries a JSONEntity that was created; it only stores the reference given to
 * its constructor.
 */
package me.dorleria.android.dashio.events;

import me.dorleria.android.dashio.jsondatabase.JSONEntity;

@SuppressWarnings("UnusedDeclaration")
public class JSONEntityCreatedEvent {
    private JSONEntity entity;

    public JSONEntityCreatedEvent(JSONEntity entity) {
        this.entity = entity;
    }

    public JSONEntity getEntity() {
        return entity;
    }
}
