/*
 * Builds an HL7 v2.4 ADT^A01 message with the HAPI library, filling only the MSH and EVN segments.
 * Build formats the current local time once and passes the same string to both segment methods.
 * They write into the message held in _adtMessage.
 */
package com.velvivan.at.myapplication;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.v24.message.ADT_A01;
import ca.uhn.hl7v2.model.v24.segment.EVN;
import ca.uhn.hl7v2.model.v24.segment.MSH;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class OurAdtA01MessageBuilder {
    private ADT_A01 _adtMessage;

    /**
     * Each call replaces _adtMessage with a new message, and the segment methods must run after
     * that assignment, since they read the field.
     */
    public ADT_A01 Build() throws HL7Exception, IOException {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // A single 14-digit timestamp keeps MSH-7, MSH-10 and EVN-2 identical within one message.
        String currentDateTimeString = simpleDateFormat.format(System.currentTimeMillis());
        _adtMessage = new ADT_A01();
        // MSH
        createMshSegment(currentDateTimeString);
        // EVN
        createEvnSegment(currentDateTimeString);
        return _adtMessage;
    }

    private void createMshSegment(String currentDateTimeString) throws DataTypeException {
        MSH msh = _adtMessage.getMSH();

        msh.getFieldSeparator().setValue("|");
        // The component, repetition, escape and subcomponent characters follow the field
        // separator, in the order HL7 defines.
        msh.getEncodingCharacters().setValue("^~\\&");
        msh.getSendingApplication().getNamespaceID().setValue("Dry-type Fluorescent Immunoassay Analyzer");
        msh.getDateTimeOfMessage().getTimeOfAnEvent().setValue(currentDateTimeString);
        msh.getMessageType().getMessageType().setValue("ADT");
        msh.getMessageType().getTriggerEvent().setValue("A01");
        msh.getMessageType().getMessageStructure().setValue("ADT_A01");
        msh.getMessageControlID().setValue(currentDateTimeString);
        msh.getProcessingID().getProcessingID().setValue("P");
        msh.getVersionID().getVersionID().setValue("2.4");
    }

    private void createEvnSegment(String currentDateTimeString) throws DataTypeException {
        EVN evn = _adtMessage.getEVN();
        evn.getEventTypeCode().setValue("A01");
        evn.getRecordedDateTime().getTimeOfAnEvent().setValue(currentDateTimeString);
    }
}
