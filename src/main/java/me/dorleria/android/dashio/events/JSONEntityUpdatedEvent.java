/*
 * Event object that carries a JSONEntity that was updated; it only stores the reference given to
 * its constructor.
 */
package me.dorleria.android.dashio.events;

import me.dorleria.android.dashio.jsondatabase.JSONEntity;

@SuppressWarnings("UnusedDeclaration")
public class JSONEntityUpdatedEvent {
    private JSONEntity entity;

    public JSONEntityUpdatedEvent(JSONEntity entity) {
        this.entity = entity;
    }

    public JSONEntity getEntity() {
        return entity;
    }
}
