/*
 * Chooses an HL7 v2 message builder by trigger event code; only "A01" and "R01" are handled, and
 * the history item is used only for "R01".
 */
package com.velvivan.at.myapplication;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;

import java.io.IOException;

public class AdtMessageFactory {
    public static Message createMessage(String triggerEvent, HistoryItem itemDto) throws HL7Exception, IOException {
        // A null triggerEvent throws NullPointerException here, before reaching the
        // unsupported-type branch.
        if (triggerEvent.equals("A01")) {
            return new OurAdtA01MessageBuilder().Build();
        } else if (triggerEvent.equals("R01")) {
            return new OurOruR01MessageBuilder().Build(itemDto);
        } else {
            throw new RuntimeException(String.format("%s message type is not supported yet. Extend this if you need to",
                    triggerEvent));
        }
    }
}
