/*
 * Turns one HistoryItem into an HL7 version 2.4 ORU^R01 result message with the HAPI model. Build
 * creates a fresh message, fills the MSH header, then the PID patient segment and one OBR order.
 * It then adds one OBX observation per entry of the item's test results, all under the first order
 * observation. The message is held in a field that each create method writes into, so those
 * methods work only inside Build, and a second Build on the same instance replaces it.
 */
package com.velvivan.at.myapplication;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.v24.datatype.ST;
import ca.uhn.hl7v2.model.v24.group.ORU_R01_PATIENT;
import ca.uhn.hl7v2.model.v24.message.ORU_R01;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.model.v24.segment.OBR;
import ca.uhn.hl7v2.model.v24.segment.OBX;

import com.velvivan.at.myapplication.Base.ValueDTO;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class OurOruR01MessageBuilder{
    private ORU_R01 _oruMessage;


    public ORU_R01 Build(HistoryItem toProcess) throws HL7Exception, IOException {

        // HL7 timestamp layout; it is applied both to the message time and to the item's test
        // time, each given as epoch milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        long timestamp = System.currentTimeMillis();
        // A fresh message on each call, so results from an earlier Build are not mixed in.
        _oruMessage = new ORU_R01();
        // MSH
        createMshSegment(simpleDateFormat.format(timestamp),toProcess);
        // PatientResult
        createPatientResult(toProcess);

        // OBRs
        createOBR(toProcess);

        int testResultNumber = toProcess.getTestResult().size();
        String operator = toProcess.getOperator();
        long testTime = toProcess.getTestTime();

        // Result i gets observation index i and OBX set ID i+1, so three results give set IDs 1, 2
        // and 3.
        for (int i= 0; i<testResultNumber; i++){
            createOBX(i, toProcess.getTestResult().get(i),operator,simpleDateFormat.format(testTime));
        }

        return _oruMessage;
    }

    private void createMshSegment(String createTimeStamp, HistoryItem toProcess) throws DataTypeException {
        MSH msh = _oruMessage.getMSH();

        // The Java literal "^~\\&" holds the four HL7 encoding characters: component, repetition,
        // escape and subcomponent.
        msh.getFieldSeparator().setValue("|");
        msh.getEncodingCharacters().setValue("^~\\&");
        msh.getSendingApplication().getNamespaceID().setValue("Dry-type Fluorescent Immunoassay Analyzer");
        msh.getDateTimeOfMessage().getTimeOfAnEvent().setValue(createTimeStamp);
        msh.getMessageType().getMessageType().setValue("ORU");
        msh.getMessageType().getTriggerEvent().setValue("R01");
        // The item's number becomes the message control ID; acknowledgment types AL and NE request
        // an accept acknowledgment always and an application acknowledgment never.
        msh.getMessageControlID().setValue(toProcess.getNumber());
        msh.getProcessingID().getProcessingID().setValue("P");
        msh.getVersionID().getVersionID().setValue("2.4");
        msh.getAcceptAcknowledgmentType().setValue("AL");
        msh.getApplicationAcknowledgmentType().setValue("NE");
        msh.getCharacterSet(0).setValue("UNICODE");
    }

    private void createPatientResult(HistoryItem toProcess) throws HL7Exception {

        ORU_R01_PATIENT patient = _oruMessage.getPATIENT_RESULT().getPATIENT();
        patient.getPID().getPid1_SetIDPID().setValue("1");

        // Sample ID and name are written only when not null or empty; otherwise those PID fields
        // stay blank.
        if(!StringUtils.isEmpty(toProcess.getSampleId()))
        {
            patient.getPID().getPid2_PatientID().getCx1_ID().setValue(toProcess.getSampleId());
        }

        if(!StringUtils.isEmpty(toProcess.getName()))
        {
            patient.getPID().getPid5_PatientName(0).getGivenName().setValue(toProcess.getName());
        }

        // "1" maps to M; any other value, including an empty string, maps to F.
        if(toProcess.getSex().equals("1")){
            patient.getPID().getPid8_AdministrativeSex().setValue("M");
        } else {
            patient.getPID().getPid8_AdministrativeSex().setValue("F");
        }
    }

    private void createOBR(HistoryItem toProcess) throws HL7Exception {
        OBR obr = _oruMessage.getPATIENT_RESULT().getORDER_OBSERVATION(0).getOBR();
        obr.getSetIDOBR().setValue("1");
        // The item's project name identifies the ordered test in the universal service identifier.
        obr.getUniversalServiceIdentifier().getIdentifier().setValue(toProcess.getProName());
    }


    private void createOBX(int observationIndex, ValueDTO valueDTO, String operator, String testTime) throws HL7Exception {
        OBX obx = _oruMessage.getPATIENT_RESULT().getORDER_OBSERVATION(0).getOBSERVATION(observationIndex).getOBX();
        obx.getSetIDOBX().setValue(String.valueOf(observationIndex+1));
        obx.getValueType().setValue("ST");
        obx.getObservationIdentifier().getIdentifier().setValue(valueDTO.getName());
        // The value is wrapped as an ST string tied to this message, matching the "ST" value type
        // set above.
        ST observationValue = new ST(_oruMessage);
        observationValue.setValue(valueDTO.getLargeOrSmall());
        obx.getObservationValue(0).setData(observationValue);
        obx.getUnits().getIdentifier().setValue(valueDTO.getUnit());
        String referenceRange = "";
        // A two-element list prints as "(low-high)", e.g. ["2.0","5.0"] gives "(2.0-5.0)";
        // otherwise index 1 is the lower bound, index 2 the upper, indexes 0 and 3 say whether
        // each is open ("0") or closed, and "-1.0" marks a bound as absent.
        if(valueDTO.getDoubleList().size() == 2)
        {
            referenceRange = "("+valueDTO.getDoubleList().get(0)+"-"+valueDTO.getDoubleList().get(1)+")";
        }
        else
        {
            if(valueDTO.getDoubleList().get(1).equals("-1.0") ||valueDTO.getDoubleList().get(2).equals("-1.0"))
            {
                // No lower bound: ["1","-1.0","5.0","0"] gives "<5.0", and with index 3 not "0" it
                // gives "<=5.0".
                if(valueDTO.getDoubleList().get(1).equals("-1.0"))
                {
                    if(valueDTO.getDoubleList().get(3).equals("0"))
                    {
                        referenceRange = "<"+valueDTO.getDoubleList().get(2);
                    }
                    else
                    {
                        referenceRange = "<="+valueDTO.getDoubleList().get(2);
                    }
                }
                else
                {
                    // No upper bound: index 0 "0" gives ">2.0", any other flag ">=2.0".
                    if(valueDTO.getDoubleList().get(0).equals("0"))
                    {
                        referenceRange = ">"+valueDTO.getDoubleList().get(1);
                    }
                    else
                    {
                        referenceRange = ">="+valueDTO.getDoubleList().get(1);
                    }
                }
            }
            else
            {
                // Both bounds present: ["0","2.0","5.0","1"] gives "(2.0,5.0]".
                if(valueDTO.getDoubleList().get(0).equals("0"))
                {
                    referenceRange = referenceRange + "(";
                }
                else
                {
                    referenceRange = referenceRange + "[";
                }

                referenceRange = referenceRange + valueDTO.getDoubleList().get(1)+","+valueDTO.getDoubleList().get(2);

                if(valueDTO.getDoubleList().get(3).equals("0"))
                {
                    referenceRange = referenceRange + ")";
                }
                else
                {
                    referenceRange = referenceRange + "]";
                }
            }

        }
        obx.getReferencesRange().setValue(referenceRange);

        if(!StringUtils.isEmpty(valueDTO.getArrow()))
        {
            // A non-empty arrow value goes into the observation result status.
            obx.getObservationResultStatus().setValue(valueDTO.getArrow());
        }

        if(!StringUtils.isEmpty(operator))
        {
            // The operator is recorded as the ID number of the responsible observer.
            obx.getResponsibleObserver().getIDNumber().setValue(operator);
        }

        // Analysis time comes from the item's test time as formatted in Build.
        obx.getDateTimeOfTheAnalysis().getTimeOfAnEvent().setValue(testTime);
    }

    private String getCurrentTimeStamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date());
    }
}
