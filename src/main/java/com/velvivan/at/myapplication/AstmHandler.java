package com.velvivan.at.myapplication;

import com.velvivan.at.myapplication.ASTM.entity.Header;
import com.velvivan.at.myapplication.ASTM.entity.Order;
import com.velvivan.at.myapplication.ASTM.entity.Patient;
import com.velvivan.at.myapplication.ASTM.entity.Record;
import com.velvivan.at.myapplication.ASTM.entity.types.OrderActionCode;
import com.velvivan.at.myapplication.ASTM.entity.types.OrderReportType;
import com.velvivan.at.myapplication.ASTM.utils.Codec;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;

public class AstmHandler {

        public void send(String ip,int port,HistoryItem item) throws IOException, InterruptedException {
            try (Socket socket = new Socket(ip, port)) {
                socket.setSoTimeout(1000);
                makeRequest(socket,createOrder(item));
                // The LIS's replies are read until it closes or stays quiet for the time-out, so the
                // close does not reset the link while it still acknowledges the frames.
                try {
                    while (socket.getInputStream().read() >= 0) {
                    }
                } catch (SocketTimeoutException ignored) {
                }
            }
        }

        private void makeRequest(Socket socket, ArrayList<String> records) throws IOException, InterruptedException {
            OutputStream os = socket.getOutputStream();
            StringBuilder requestBuffer = new StringBuilder();
            int i = 1;
            // Each frame: STX + frame number + record + ETX + checksum + CR LF
            for (String record : records) {
                // Frame numbers count up from 1 in record order.
                String line = i + record;
                i++;
                // The checksum covers the frame number, record and ETX, not the STX. For "1H" it
                // sums 49 + 72 + 3 = 124, which gives "7C".
                String checksum = AstmHandler.calculate_checksum(line + (char) 0x03);
                String frame = line + (char) 0x03 + checksum;
                requestBuffer.append((char) 0x02 + frame + "\r\n");
            }
            String request = requestBuffer.toString();
            System.out.println(request);
            // Wrap the frames in ENQ ... EOT
            request = (char) 0x05 + requestBuffer.toString() + (char) 0x04;

            sendToSocket(os, request);
        }

    public ArrayList<String> createOrder(HistoryItem item) {

            Header header = new Header();
            header.setTimestamp(new Date());
            header.setSender("AFR-600");

            Order order = new Order();
            order.setAction_code(OrderActionCode.ADD_ORDER);
            order.setReport_type(OrderReportType.ORDER_RECORD);
            order.setSample_id(item.getSampleId());


            Patient patient = new Patient();
            // getNumber() must parse as an int, or a NumberFormatException is thrown.
            patient.setSeq(Integer.parseInt(item.getNumber()));
            patient.setName(item.getName(), "");
            patient.setSex(item.getSex());

            ArrayList<String> tests = new ArrayList<>();
            // Each entry must be a ValueDTO. The test string is the value followed directly by the
            // unit, with no separator.
            for(int i=0;i<item.getTestResult().size();i++){
                tests.add(item.getTestResult().get(i).getValue()+item.getTestResult().get(i).getUnit());
            }



            order.setTest(tests);

             // Records are encoded in this order: header, patient, order.
             ArrayList<Record> entities = new ArrayList();
            entities.add(header);
            entities.add(patient);
            entities.add(order);
            Codec codec = new Codec();
            return codec.encode(entities,null,null, 1);

    }

        /**
         * Sums the bytes that are sent (getBytes()) and keeps the last two uppercase hex digits, which is the sum mod
         * 256. A null input returns "-1".
         */
        public static String calculate_checksum(String text) {
            String hex = "";
            if (text == null)
                return "-1";
            else
            {
                int check_sum = 0;
                for (byte b : text.getBytes()) {
                    check_sum += b & 0xFF;
                }
                hex = Integer.toHexString(check_sum);
                hex = hex.toUpperCase();
                // Keep only the last two hex digits
                if (hex.length() > 2)
                    hex = hex.substring(hex.length() - 2);
                return hex;
            }


        }

        /**
         * Write failures are printed and passed on to the caller of send().
         */
        private void sendToSocket(OutputStream os, String string) throws IOException {
            try {
                os.write(string.getBytes(), 0, string.getBytes().length);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }
