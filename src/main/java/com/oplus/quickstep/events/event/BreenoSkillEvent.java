/*
 * Event that carries one integer skill code, which stays mutable after construction;
 * SKILL_CODE_ICON is the only code constant defined here.
 */
package com.oplus.quickstep.events.event;

import com.oplus.quickstep.events.EventBus;

public class BreenoSkillEvent extends EventBus.Event {
    public static final int SKILL_CODE_ICON = 2;
    public int skillCode;

    public BreenoSkillEvent(int skillCode) {
        this.skillCode = skillCode;
    }
}
