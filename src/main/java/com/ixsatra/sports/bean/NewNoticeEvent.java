/*
 * Carries one count value in an event object set by its single constructor.
 */
package com.ixsatra.sports.bean;

public class NewNoticeEvent {
    public int count;

    public NewNoticeEvent(int count){
        this.count = count;
    }
}
