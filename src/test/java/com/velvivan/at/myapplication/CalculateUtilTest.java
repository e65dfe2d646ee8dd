package com.velvivan.at.myapplication;

import com.velvivan.at.myapplication.Base.CodeDTO;
import com.velvivan.at.myapplication.Base.LinePositionDTO;
import com.velvivan.at.myapplication.Base.ResultDTO;
import com.velvivan.at.myapplication.Base.SampleDTO;
import com.velvivan.at.myapplication.Base.TestDTO;
import com.velvivan.at.myapplication.Base.ValidIntervalBO;
import com.velvivan.at.myapplication.Base.ValueDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CalculateUtilTest {

    /** A flat scan at 100 with a triangular peak (height, half width 10) at each position. */
    private static List<String> scan(int[] pos, int[] height) {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            double v = 100;
            for (int l = 0; l < pos.length; l++) {
                v += Math.max(0, height[l] * (10 - Math.abs(i - pos[l])) / 10.0);
            }
            data.add(String.valueOf(Math.round(v)));
        }
        return data;
    }

    /** Code with lines at 80 (C) and 160 (T), fit model 5 (A + B * tc), one result per mode. */
    private static CodeDTO code(int[] modes, double[] paramB) {
        CodeDTO code = new CodeDTO();
        code.setFitModel(5);
        code.setScanLineCount(2);
        List<LinePositionDTO> lines = new ArrayList<>();
        for (int p : new int[]{80, 160}) {
            LinePositionDTO line = new LinePositionDTO();
            line.setLinePos(p);
            lines.add(line);
        }
        code.setLinePosList(lines);
        code.setSampleCount(1);
        code.setDoubleT("0");
        code.setResultCount(modes.length);
        List<ResultDTO> results = new ArrayList<>();
        for (int i = 0; i < modes.length; i++) {
            SampleDTO sample = new SampleDTO();
            sample.setMode(modes[i]);
            sample.setParamB(paramB[i]);
            sample.setK(1);
            sample.setDecimalNumber(2);
            sample.setConcentrationOne("1");
            sample.setConcentrationFour("1");
            ValidIntervalBO interval = new ValidIntervalBO();
            interval.setMaxValue(100);
            sample.setValidInterval(interval);
            ResultDTO result = new ResultDTO();
            result.setSampleList(Collections.singletonList(sample));
            results.add(result);
        }
        code.setResultList(results);
        return code;
    }

    private static TestDTO test() {
        TestDTO test = new TestDTO();
        test.setSampleType("Whole blood");
        return test;
    }

    @Test
    public void resultFromScanCurveUsesPeakAreasOfEachLine() {
        // Peaks of area 20000 (C) and 10000 (T); K = 1.2, B = 2 give 24022 and 12022.
        List<ValueDTO> values = new CalculateUtil().getResult(test(), code(new int[]{2}, new double[]{100}),
                scan(new int[]{80, 160}, new int[]{2000, 1000}), "1.2", "2");

        assertEquals(Arrays.asList(24022.0, 12022.0), values.get(0).getcTList());
        assertEquals(Arrays.asList(80, 160), values.get(0).getcTPosList());
        double expected = Math.round(100 * 12022.0 / 24022.0 * 100) / 100.0; // T/C * B, 2 decimals
        assertEquals(expected, values.get(0).getValue(), 1e-9);
        assertEquals(String.valueOf(expected), values.get(0).getLargeOrSmall());
    }

    @Test
    public void logarithmicFitRaisesTenToTheFittedValue() {
        // Fit model 4 gives 10 ^ (A + B * ln tc): with A = 2 and B = 0 that is 100, not 2 ^ 10.
        CodeDTO code = code(new int[]{1}, new double[]{0});
        code.setFitModel(4);
        code.getResultList().get(0).getSampleList().get(0).setParamA(2);
        List<ValueDTO> values = new CalculateUtil().getResult(test(), code,
                scan(new int[]{80, 160}, new int[]{2000, 1000}), "1", "0");
        assertEquals(100.0, values.get(0).getValue(), 1e-9);
    }

    @Test
    public void exponentialFitOfANegativeSampleIsZero() {
        // Fit model 3 is A + B * ln tc; no T peak makes tc 0 and ln tc minus infinity, which is
        // clamped to 0 instead of failing to parse its formatted text.
        CodeDTO code = code(new int[]{1}, new double[]{1});
        code.setFitModel(3);
        List<ValueDTO> values = new CalculateUtil().getResult(test(), code,
                scan(new int[]{80, 160}, new int[]{2000, 0}), "1", "0");
        assertEquals(0.0, values.get(0).getValue(), 0);
    }

    @Test
    public void ratioResultUnderCommaDecimalLocaleKeepsItsScale() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // T area 10000 gives results 1 and 4; the mode 0 ratio 1 / 4 is formatted ",25".
            List<ValueDTO> values = new CalculateUtil().getResult(test(), code(new int[]{1, 1, 0}, new double[]{0.0001, 0.0004, 0}),
                    scan(new int[]{80, 160}, new int[]{2000, 1000}), "1", "0");
            assertEquals(0.25, values.get(2).getValue(), 1e-9);
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void ratioOverAZeroResultIsZero() {
        // No T peak: the first result is A = 5, the second 0, and 5 / 0 must give 0, not an
        // infinite ratio that cannot be parsed back.
        CodeDTO code = code(new int[]{1, 1, 0}, new double[]{1, 1, 0});
        code.getResultList().get(0).getSampleList().get(0).setParamA(5);
        List<ValueDTO> values = new CalculateUtil().getResult(test(), code,
                scan(new int[]{80, 160}, new int[]{2000, 0}), "1", "0");
        assertEquals(5.0, values.get(0).getValue(), 0);
        assertEquals(0.0, values.get(2).getValue(), 0);
    }
}
