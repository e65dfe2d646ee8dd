/*
 * Turns one scan of raw integer readings into the list of results shown for a test. The readings
 * are parsed and handed to a Calculate object set up from the CodeDTO's line positions. The peak
 * areas, heights and positions it reports are scaled by the K and B strings. For each configured
 * result, getResult picks the sample entry for the test's sample type. A mode either divides two
 * earlier results or uses getModeData to combine peak areas into one signal, which the selected
 * fit model turns into a concentration. That value is multiplied by SF, rounded by
 * getDecimalPattern, clamped at zero, scaled by the gain, and tagged by getArrow and against the
 * valid interval.
 */
package com.velvivan.at.myapplication;

import android.util.Log;

import android_calculate_api.Calculate;

import com.velvivan.at.myapplication.Base.CodeDTO;
import com.velvivan.at.myapplication.Base.LinePositionDTO;
import com.velvivan.at.myapplication.Base.PiecewiseLineDTO;
import com.velvivan.at.myapplication.Base.ResultDTO;
import com.velvivan.at.myapplication.Base.SampleDTO;
import com.velvivan.at.myapplication.Base.SampleTypeDTO;
import com.velvivan.at.myapplication.Base.TestDTO;
import com.velvivan.at.myapplication.Base.ValidIntervalBO;
import com.velvivan.at.myapplication.Base.ValueDTO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields; each call builds its own Calculate and lists, so nothing is carried from one call
 * to the next.
 */
public class CalculateUtil {

    /**
     * 计算结果
     *
     * @param testDTO        test
     * @param codeDTO        code
     * @param dataStringList 数据
     * @param specialK       SF
     * @param specialB       B
     * @return 结果集合
     */
    public List<ValueDTO> getResult(TestDTO testDTO, CodeDTO codeDTO, List<String> dataStringList, String specialK, String specialB) {
        // Mode 0 reads entries 0 and 1 of this list back, so it also holds the results already
        // produced in this call.
        List<ValueDTO> valueDTOList = new ArrayList<>();
        //获取标本下标
        int indexOfSample = getIndexOfSampleType(codeDTO, testDTO.getSampleType());
        // The loop below reads getResultList().get(i) for every i under this count, so the result
        // list must have at least this many entries.
        int resultSize = codeDTO.getResultCount();
        //拐点集合 通过拐点获取峰面积等数据
        Calculate calculate = new Calculate();
        int ctLineNo = codeDTO.getScanLineCount();
        // The first configured line position is the reference line and the rest become the test
        // line positions; positions [p0, p1, p2] give refLineNo p0 and ctLinePos {p1, p2}.
        int refLineNo = codeDTO.getLinePosList().get(0).getLinePos();
        // An empty position list already fails at the get(0) above, so at least one position is
        // needed.
        int[] ctLinePos = new int[codeDTO.getLinePosList().size() - 1];
        for (int k = 0; k < ctLinePos.length; k++) {
            ctLinePos[k] = codeDTO.getLinePosList().get(k + 1).getLinePos();
        }

        // Line parameters are set first, then the filtered peak search runs on the readings, and
        // only after that are the peak arrays read.
        calculate.InitCTParam(ctLineNo, refLineNo, ctLinePos);
        int[] datas = toIntArray(dataStringList);
        // Every data string must be a decimal integer within int range, or toIntArray throws
        // NumberFormatException.
        calculate.Filter_FindAllWaves2(datas, dataStringList.size());
        // 转换数据
        List<Double> ctLineDataList = intArrayToDoubleList(calculate.GetCTPeakArea());
        // Peak heights and peak positions come from the same search as the areas; positions are
        // kept as integers and are not rescaled.
        List<Double> ctPointList = intArrayToDoubleList(calculate.GetCTPeakValue());
        List<Integer> ctPosList = intArrayToIntegerList(calculate.GetCTPeakPos());
        //乘以括加参
        for (int k = 0; k < ctLineDataList.size(); k++) {
            // Each peak area becomes area * K + 11 * B; with area 1000, K "1.2" and B "5" this
            // gives 1200 + 55 = 1255. A K or B string that is not a number throws
            // NumberFormatException here.
            ctLineDataList.set(k, ctLineDataList.get(k) * Double.valueOf(specialK) + 11 * Double.valueOf(specialB));
        }

        // Peak heights get the same K and B correction as the areas.
        for (int k = 0; k < ctPointList.size(); k++) {
            ctPointList.set(k, ctPointList.get(k) * Double.valueOf(specialK) + 11 * Double.valueOf(specialB));
        }
        //是否绕过第一个结果 用来双T
        boolean isByPassFirst = false;
        for (int i = 0; i < resultSize; i++) {
            // Every result uses the sample entry at the same index, the one chosen for the test's
            // sample type.
            SampleDTO sampleDTO = codeDTO.getResultList().get(i).getSampleList().get(indexOfSample);
            // The four reference values are kept as strings in order one to four; getArrow reads
            // the same four fields from the sample.
            List<String> doubleList = new ArrayList<>();
            doubleList.add(sampleDTO.getConcentrationOne());
            doubleList.add(String.valueOf(sampleDTO.getConcentrationTwo()));
            doubleList.add(String.valueOf(sampleDTO.getConcentrationThree()));
            doubleList.add(sampleDTO.getConcentrationFour());
            // Mode 0 derives a result from results already in valueDTOList, and any other mode
            // derives it from the peak areas.
            int mode = sampleDTO.getMode();
            //曲线数据
            List<PiecewiseLineDTO> piecewiseLineDTOList = sampleDTO.getPiecewiseLineList();
            //SF值
            double SF = Double.valueOf(sampleDTO.getK());

            /*计算拐点对应的浓度值*/
            if (mode == 0) {
                // 由前两个已算出的结果之比得出
                // A zero second result gives 0, as getModeData does, instead of an infinite ratio.
                double value = valueDTOList.get(1).getValue() > 0 ? SF * (valueDTOList.get(0).getValue() / valueDTOList.get(1).getValue()) : 0;
                // Picks the pattern for the result's number of decimals; for example, 2 decimals
                // gives ".##".
                String pattern = getDecimalPattern(sampleDTO.getDecimalNumber());
                // 根据结果的小数精度选择需要的模式
                DecimalFormat decimalFormat = new DecimalFormat(pattern);
                // DecimalFormat rounds half-even by default, so 2.34567 with ".##" gives "2.35"
                // and 2.5 with "#" gives "2". With ".#", 0.5 gives ".5", which parseDouble still
                // reads as 0.5.
                String conFormat = decimalFormat.format(value);
                double corValue;
                // A DecimalFormat built from a pattern uses the default locale's symbols. These
                // patterns have no grouping, so a comma can only be a decimal separator, and
                // parseDouble accepts only a dot.
                if (conFormat.contains(",")) {
                    // The comma is the decimal separator here, so "0,5" is read as 0.5.
                    corValue = Double.parseDouble(conFormat.replace(",", "."));
                } else {
                    corValue = Double.parseDouble(conFormat);
                }
                ValueDTO valueDTO = new ValueDTO();
                valueDTO.setName(sampleDTO.getProName());
                // Clamping comes after rounding, so a small negative ratio reports 0 instead of a
                // negative value.
                corValue = corValue < 0 ? 0 : corValue;
                // 增益值 根据加参里面的数值 去影响结果 --
                double valueSuccess = codeDTO.getGain() / 100.0 * corValue;
                valueDTO.setValue(valueSuccess);
                //设置箭头指向 通过结果和参考值比较获得
                valueDTO.setArrow(getArrow(sampleDTO, valueSuccess));
                //获取参考值
                ValidIntervalBO validIntervalBO = sampleDTO.getValidInterval();
                // A value above the interval is labelled ">" plus the maximum and a value below it
                // "<" plus the minimum; only a value inside the interval is shown as the number
                // itself.
                if (valueSuccess > validIntervalBO.getMaxValue()) {
                    valueDTO.setLargeOrSmall(">" + validIntervalBO.getMaxValue());
                } else if (valueSuccess < validIntervalBO.getMinValue()) {
                    valueDTO.setLargeOrSmall("<" + validIntervalBO.getMinValue());
                } else {
                    valueDTO.setLargeOrSmall(String.valueOf(valueSuccess));
                }
                //C计算 通过拐点计算的
                valueDTO.setCtPointList(ctPointList);
                valueDTO.setcTList(ctLineDataList);
                //对应的加参值
                valueDTO.setDoubleList(doubleList);
                //计算单位
                valueDTO.setUnit(sampleDTO.getUnit());
                //设置区间 给界面判断显示颜色
                valueDTO.setValidIntervalBO(validIntervalBO);
                valueDTO.setcTPosList(ctPosList);
                valueDTOList.add(valueDTO);
            } else {
                // 获取TC的单T数据 --
                double tcBase = getModeData(mode, ctLineDataList);
                // 双T模式 判断是否有自检 --
                if (i == 0 && codeDTO.getDoubleT().equals("1")) {
                    //自检自检超出不结算 然后绕过第一个数据
                    if (tcBase > sampleDTO.getDoubleTValue()) {
                        // The double-T check reading is too high. Result 0 adds no entry and
                        // isByPassFirst stays false, so result 1 is reported instead.
                        continue;
                    } else {
                        // The check passed, so result 0 is reported and the flag suppresses result
                        // 1 below. With doubleTValue 0.8, a tcBase of 0.5 keeps result 0, and 0.9
                        // keeps result 1.
                        isByPassFirst = true;
                    }
                }
                //自检失败或者成功 有且仅有一个会显示
                if (!(i == 1 && isByPassFirst)) {
                    // Logs the combined signal and the scaled peak areas for each reported result.
                    Log.i("modeData", String.valueOf(tcBase));
                    Log.i("ctLineDataList", ctLineDataList.toString());
                    //根据结果的小数精度选择需要的模式 --
                    String pattern = getDecimalPattern(sampleDTO.getDecimalNumber());
                    DecimalFormat df = new DecimalFormat(pattern);
                    //浓度 --
                    double finalValue = 0;
                    //四参数
                    double paramA = sampleDTO.getParamA();
                    // The four parameters mean different things for each fit model. Model 1 treats
                    // A and D as the top and bottom of the curve. Model 2 uses A to D as cubic
                    // coefficients. Models 3 and 4 use A + B·ln(signal), with 4 raising 10 to that
                    // power, and model 5 uses A + B·signal. A fit model outside 0 to 5 leaves
                    // finalValue at 0.
                    double paramB = sampleDTO.getParamB();
                    double paramC = sampleDTO.getParamC();
                    double paramD = sampleDTO.getParamD();
                    //翻译表 计算方式 --
                    if (codeDTO.getFitModel() == 0) {
                        //0线性标准曲线
                        //靶值浓度
                        List<Double> pointsList = getPointsList(piecewiseLineDTOList, tcBase);
                        //靶值 --
                        double lowestTestVal = pointsList.get(0);
                        //浓度 --
                        double lowestConcentration = pointsList.get(1);
                        double highestTestValue = pointsList.get(2);
                        double highestConcentration = pointsList.get(3);
                        // temp is the width of the chosen segment; two calibration points with the
                        // same test value make it zero.
                        double temp = highestTestValue - lowestTestVal;
                        // Straight-line interpolation through the two points written as slope and
                        // intercept. With points (10, 1) and (20, 3) and tcBase 15, the slope is
                        // 0.2 and the intercept (20·1 − 10·3)/10 = −1, so 0.2·15 − 1 = 2.
                        finalValue = (highestConcentration - lowestConcentration) / temp * tcBase
                                + (highestTestValue * lowestConcentration - lowestTestVal * highestConcentration) / temp;
                    } else if (codeDTO.getFitModel() == 1) {
                        //1四参数标准曲线
                        if (tcBase <= paramD) {
                            // Pulls the signal just inside the open range between D and A, so the
                            // divisor below is never zero. When A > D, the base of the power also
                            // stays positive; with D 0 and A 2, a signal of 0 becomes 0.0001 and 3
                            // becomes 1.9999.
                            tcBase = paramD + 0.0001;
                        } else if (tcBase >= paramA) {
                            tcBase = paramA - 0.0001;
                        }
                        // Inverse of the four-parameter curve. With A 2, D 0, C 10 and B 1, a
                        // signal of 1 gives temp 2/1 − 1 = 1 and a result of 10, while a signal of
                        // 0.5 gives temp 3 and a result of 30.
                        double temp = (paramA - paramD) / (tcBase - paramD) - 1;
                        finalValue = paramC * Math.pow(temp, 1.0 / paramB);
                    } else if (codeDTO.getFitModel() == 2) {
                        //2二次样条
                        finalValue = paramA + paramB * tcBase + paramC * Math.pow(tcBase, 2) + paramD * Math.pow(tcBase, 3);

                    } else if (codeDTO.getFitModel() == 3) {
                        //3指数
                        finalValue = paramA + paramB * Math.log(tcBase);
                    } else if (codeDTO.getFitModel() == 4) {
                        //4对数
                        finalValue = Math.pow(10, (paramA + paramB * Math.log(tcBase)));
                    } else if (codeDTO.getFitModel() == 5) {
                        //5一元线性
                        finalValue = paramA + paramB * tcBase;
                    }
                    //SF值测试
                    finalValue = finalValue * SF;
                    // A zero result, or an infinite one from the log of a zero signal, skips
                    // formatting and is kept as it is.
                    double finalFormat = finalValue;
                    if (finalValue != 0 && !Double.isInfinite(finalValue)) {
                        // Rounds with the same pattern rules and comma handling as the mode 0
                        // branch.
                        String conFormat = df.format(finalValue);
                        if (conFormat.contains(",")) {
                            finalFormat = Double.parseDouble(conFormat.replace(",", "."));
                        } else {
                            finalFormat = Double.parseDouble(conFormat);
                        }
                    }
                    ValueDTO valueDTO = new ValueDTO();
                    valueDTO.setName(sampleDTO.getProName());
                    // Clamping after rounding also turns a negative infinity, for example ln(0) in
                    // fit model 3 with a positive B, into 0.
                    finalFormat = finalFormat < 0 ? 0 : finalFormat;
                    // 增益值 根据加参里面的数值 去影响结果 --
                    double valueSuccess = codeDTO.getGain() / 100.0 * finalFormat;
                    valueDTO.setValue(valueSuccess);
                    //设置箭头指向 通过结果和参考值比较获得
                    valueDTO.setArrow(getArrow(sampleDTO, valueSuccess));
                    //获取参考值
                    ValidIntervalBO validIntervalBO = sampleDTO.getValidInterval();
                    // Logs the reported value with both interval bounds that the range label is
                    // computed against.
                    Log.i("value", String.valueOf(valueSuccess));
                    Log.i("max", String.valueOf(validIntervalBO.getMaxValue()));
                    Log.i("min", String.valueOf(validIntervalBO.getMinValue()));
                    if (valueSuccess > validIntervalBO.getMaxValue()) {
                        valueDTO.setLargeOrSmall(">" + validIntervalBO.getMaxValue());
                    } else if (valueSuccess < validIntervalBO.getMinValue()) {
                        valueDTO.setLargeOrSmall("<" + validIntervalBO.getMinValue());
                    } else {
                        valueDTO.setLargeOrSmall(String.valueOf(valueSuccess));
                    }
                    //C计算
                    valueDTO.setcTList(ctLineDataList);
                    //对应的加参值
                    valueDTO.setDoubleList(doubleList);
                    //计算单位
                    valueDTO.setUnit(sampleDTO.getUnit());
                    //设置区间 给界面判断显示颜色
                    valueDTO.setValidIntervalBO(validIntervalBO);
                    // Every result gets the same peak area, height and position list objects built
                    // once before the loop.
                    valueDTO.setcTPosList(ctPosList);
                    valueDTO.setCtPointList(ctPointList);
                    valueDTOList.add(valueDTO);
                }
            }
        }
        // May hold fewer entries than resultCount, because double-T mode drops one of the first
        // two results.
        return valueDTOList;
    }


    /**
     * 获取标本 显示的是第几个标本
     *
     * @param codeDTO    code
     * @param sampleType 标本
     * @return
     */
    private int getIndexOfSampleType(CodeDTO codeDTO, String sampleType) {
        // The sample-type name is mapped to a number and matched against the code's sample-type
        // list to find which sample entry each result uses.
        int sampleTypeNumber = getSampleTypeNumber(sampleType);
        int sampleSize = codeDTO.getSampleCount();
        int index = 0;
        // A code with a single sample always uses entry 0, whatever type the test reports.
        if (sampleSize == 1) {
            return 0;
        } else {
            // The scan does not stop at a match, so the last entry with the type wins; if none
            // match, the index stays 0. Types [2, 7] and "Serum" (7) give index 1.
            for (int i = 0; i < codeDTO.getSampleTypeList().size(); i++) {
                if (codeDTO.getSampleTypeList().get(i).getSampleType() == sampleTypeNumber) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * 获取标本下标
     *
     * @param sampleType
     * @return
     */
    private Integer getSampleTypeNumber(String sampleType) {
        // A name not listed below keeps 0, so it is treated the same as "Whole blood".
        int sampleTypeNumber = 0;
        // A switch on a String compares names exactly, including case, and throws
        // NullPointerException if sampleType is null.
        switch (sampleType) {
            case "Whole blood":
                sampleTypeNumber = 0;
                break;
            case "S/P":
                sampleTypeNumber = 1;
                break;
            case "Plasma":
                sampleTypeNumber = 2;
                break;
            case "Urine":
                sampleTypeNumber = 3;
                break;
            case "Feces":
                sampleTypeNumber = 4;
                break;
            case "Swab":
                sampleTypeNumber = 5;
                break;
            case "Saliva":
                sampleTypeNumber = 6;
                break;
            case "Serum":
                sampleTypeNumber = 7;
                break;
            case "Hair":
                sampleTypeNumber = 8;
                break;
            case "Secretions":
                sampleTypeNumber = 9;
                break;
            case "WB/S/P":
                sampleTypeNumber = 10;
                break;
            case "WB/P":
                sampleTypeNumber = 11;
                break;
            case "WB/S":
                sampleTypeNumber = 12;
                break;
        }
        return sampleTypeNumber;
    }

    /**
     * 获取数据曲线点 根据单T找出对应的浓度点返回集合 --
     *
     * @param piecewiseLineDTOList 数据源
     * @param tc                   浓度
     * @return 集合
     */
    private List<Double> getPointsList(List<PiecewiseLineDTO> piecewiseLineDTOList, double tc) {
        // Returns [lower test value, lower concentration, upper test value, upper concentration]
        // for the calibration segment around tc. The list must have at least two points.
        int size = piecewiseLineDTOList.size();
        // A tc below the second point, even one below the first, uses the first segment, so values
        // off the low end are extrapolated along it; the penultimate check does the same at the
        // high end.
        double secondTestValue = piecewiseLineDTOList.get(1).getTestValue();
        double penultimateTestValue = piecewiseLineDTOList.get(size - 2).getTestValue();
        List<Double> points = new ArrayList<>();
        //小于第二个点  使用第一第二个点
        if (tc <= secondTestValue) {
            points.add(piecewiseLineDTOList.get(0).getTestValue());
            points.add(piecewiseLineDTOList.get(0).getConcentration());
            points.add(piecewiseLineDTOList.get(1).getTestValue());
            points.add(piecewiseLineDTOList.get(1).getConcentration());
        } else if (tc >= penultimateTestValue) {
            //大于倒数第二个点 使用最后两个点
            points.add(piecewiseLineDTOList.get(size - 2).getTestValue());
            points.add(piecewiseLineDTOList.get(size - 2).getConcentration());
            points.add(piecewiseLineDTOList.get(size - 1).getTestValue());
            points.add(piecewiseLineDTOList.get(size - 1).getConcentration());
        } else {
            //遍历选出这对点让tc正好处于之间
            for (int i = 0; i < size - 2; i++) {
                // With test values 0, 10, 20 and 30, tc 5 takes the first branch, tc 25 the
                // second, and tc 15 is found here at i = 1 as the pair (10, 20).
                double firstTestVal = piecewiseLineDTOList.get(i).getTestValue();
                double firstConcentration = piecewiseLineDTOList.get(i).getConcentration();
                double secTestVal = piecewiseLineDTOList.get(i + 1).getTestValue();
                double secConcentration = piecewiseLineDTOList.get(i + 1).getConcentration();
                // Test values are taken to be ascending; a boundary value shared by two segments
                // matches the earlier one.
                if (tc >= firstTestVal && tc <= secTestVal) {
                    points.add(firstTestVal);
                    points.add(firstConcentration);
                    points.add(secTestVal);
                    points.add(secConcentration);
                    // Stops at the first bracketing pair so exactly four values are added.
                    break;
                }
            }
        }
        // Empty when no segment brackets tc, for example when the calibration test values are not
        // ascending.
        return points;
    }

    /**
     * 获得单T值
     *
     * @param mode       模式
     * @param datalist   峰面积集合
     * @return 返回单T值
     */
    private double getModeData(int mode, List<Double> datalist) {
        /** datalist list
         * 0:TL1
         * 1:TL2
         * 2:TL3
         * 3:SC
         */
        double Tnumber = 0;
        // In the formulas below, index 0 is C, 1 is T, 2 is the second T and 3 is Sc, as the
        // inline labels name them. Mode 1 returns the T area without dividing.
        if (mode == 1) {//T
            Tnumber = datalist.get(1);
        } else if (mode == 2) {//T/C
            // Every ratio mode checks that its divisor is positive and otherwise returns 0. With C
            // 400 and T 200, mode 2 gives 0.5.
            if (datalist.get(0) > 0) {
                Tnumber = datalist.get(1) / datalist.get(0);
            } else {
                Tnumber = 0;//C检测失败TC为0
            }
        } else if (mode == 3) {//T/(T+C)
            // With C 400 and T 200, mode 3 gives 200 / 600 ≈ 0.333.
            if ((datalist.get(1) + datalist.get(0)) > 0) {
                Tnumber = datalist.get(1) / (datalist.get(1) + datalist.get(0));
            } else {
                Tnumber = 0;//T、C检测失败时，TC为0
            }

        } else if (mode == 4) {//2T
            // Modes that read index 2 need at least three peaks from the search, or get throws
            // IndexOutOfBoundsException.
            Tnumber = datalist.get(2);
        } else if (mode == 5) {//2T/C
            if (datalist.get(0) > 0) {
                Tnumber = datalist.get(2) / datalist.get(0);
            } else {
                Tnumber = 0;//C检测失败TC为0
            }

        } else if (mode == 6) {//T/2T
            if (datalist.get(2) > 0) {
                Tnumber = datalist.get(1) / datalist.get(2);
            } else {
                Tnumber = 0;//2T检测失败TC为0
            }
        } else if (mode == 7) {//T/(T+2T)
            if ((datalist.get(1) + datalist.get(2)) > 0) {
                Tnumber = datalist.get(1) / (datalist.get(1) + datalist.get(2));
            } else {
                Tnumber = 0;//T、2T检测失败时，TC为0
            }
        } else if (mode == 8) {//T/(2T+C)

            // Adds the two divisors before the positivity check, so one zero area alone does not
            // force 0.
            if ((datalist.get(2) + datalist.get(0)) > 0) {
                Tnumber = datalist.get(1) / (datalist.get(2) + datalist.get(0));
            } else {
                Tnumber = 0;//C、2T检测失败时，TC为0
            }
        } else if (mode == 9) {//2T/(T+C)
            if ((datalist.get(1) + datalist.get(0)) > 0) {
                Tnumber = datalist.get(2) / (datalist.get(1) + datalist.get(0));
            } else {
                Tnumber = 0;//T、C检测失败时，TC为0
            }
        } else if (mode == 10) {//2T/(2T+C)
            if ((datalist.get(2) + datalist.get(0)) > 0) {
                Tnumber = datalist.get(2) / (datalist.get(2) + datalist.get(0));
            } else {
                Tnumber = 0;//2T、C检测失败时，TC为0
            }
        } else if (mode == 11) {//（T+2T）/C
            if (datalist.get(0) > 0) {
                Tnumber = (datalist.get(1) + datalist.get(2)) / datalist.get(0);
            } else {
                Tnumber = 0;//C检测失败TC为0
            }
        } else if (mode == 12) {//（2T/T）
            if (datalist.get(1) > 0) {
                Tnumber = datalist.get(2) / datalist.get(1);
            } else {
                Tnumber = 0;//T检测失败TC为0
            }
        } else if (mode == 13) {//((T/C)+(T/2T))
            // Modes 13 to 15 divide twice, so each divisor must be positive on its own.
            if (datalist.get(0) > 0 && datalist.get(2) > 0) {
                Tnumber = (datalist.get(1) / datalist.get(0)) + (datalist.get(1) / datalist.get(2));
            } else {
                Tnumber = 0;//C、2T检测失败时，TC为0
            }
        } else if (mode == 14) {//((2T/T)+(2T/C))
            if (datalist.get(0) > 0 && datalist.get(1) > 0) {
                Tnumber = (datalist.get(2) / datalist.get(1)) + (datalist.get(2) / datalist.get(0));
            } else {
                Tnumber = 0;//T、C检测失败时，TC为0
            }
        } else if (mode == 15) {//((T/2T)+(2T/C))
            if (datalist.get(0) > 0 && datalist.get(2) > 0) {
                Tnumber = (datalist.get(1) / datalist.get(2)) + (datalist.get(2) / datalist.get(0));
            } else {
                Tnumber = 0;//C、2T检测失败时，TC为0
            }
        } else if (mode == 16) {//T/(T+2T+C）
            if ((datalist.get(0) + datalist.get(1) + datalist.get(2)) > 0) {
                Tnumber = datalist.get(1) / (datalist.get(0) + datalist.get(1) + datalist.get(2));
            } else {
                Tnumber = 0;//C、T、2T检测失败TC为0
            }
        } else if (mode == 17) {//2T/(T+2T+C）
            if ((datalist.get(0) + datalist.get(1) + datalist.get(2)) > 0) {
                Tnumber = datalist.get(2) / (datalist.get(0) + datalist.get(1) + datalist.get(2));
            } else {
                Tnumber = 0;//C、T、2T检测失败TC为0
            }
        } else if (mode == 18) {//Sc/C
            // Modes 18 to 22 read index 3 and so need at least four peaks.
            if (datalist.get(0) > 0) {
                Tnumber = datalist.get(3) / datalist.get(0);
            } else {
                Tnumber = 0;//C检测失败TC为0
            }
        } else if (mode == 19) {//Sc/(Sc+C)
            if ((datalist.get(3) + datalist.get(0)) > 0) {
                Tnumber = datalist.get(3) / (datalist.get(3) + datalist.get(0));
            } else {
                Tnumber = 0;//Tc、Sc浓度值检测失败TC为0
            }
        } else if (mode == 20) {//T/(2T+Sc+C)
            if ((datalist.get(2) + datalist.get(3) + datalist.get(0)) > 0) {
                Tnumber = datalist.get(1) / (datalist.get(2) + datalist.get(3) + datalist.get(0));
            } else {
                Tnumber = 0;//Tc、Cc、Sc浓度值检测失败TC为0
            }
        } else if (mode == 21) {//2T/(T+Sc+C)
            if ((datalist.get(1) + datalist.get(3) + datalist.get(0)) > 0) {
                Tnumber = datalist.get(2) / (datalist.get(1) + datalist.get(3) + datalist.get(0));
            } else {
                Tnumber = 0;//Tc、Cc、Sc浓度值检测失败TC为0
            }
        } else if (mode == 22) {//Sc/(T+2T+C)
            if ((datalist.get(1) + datalist.get(2) + datalist.get(0)) > 0) {
                Tnumber = datalist.get(3) / (datalist.get(1) + datalist.get(2) + datalist.get(0));
            } else {
                Tnumber = 0;//Tc、Cc、Sc浓度值检测失败TC为0
            }
        }
        // Any mode not handled above, including 0, returns 0; getResult never calls this for mode
        // 0.
        return Tnumber;
    }


    /**
     * 获取箭头走向
     *
     * @param value 结果
     * @return
     */
    private String getArrow(SampleDTO sampleDTO, double value) {
        // Stays empty when the two values differ but the flags match no case below, for example a
        // flag other than "0" or "1".
        String arrowDirection = "";
        // Flag "0" on a side makes the bound on that side count as abnormal, and "1" makes it
        // count as normal.
        String leftArrowFlag = sampleDTO.getConcentrationOne();//上期数据左单箭头（1升，0降）
        String rightArrowFlag = sampleDTO.getConcentrationFour();//上期数据右单箭头（1升，0降）
        // Lower and upper reference bounds; -1.0 on one side means that side has no bound.
        double doubleValueL = sampleDTO.getConcentrationTwo();
        double doubleValueR = sampleDTO.getConcentrationThree();

        Log.i("doubleValueL", String.valueOf(doubleValueL));
        Log.i("doubleValueR", String.valueOf(doubleValueR));
        // Checked first, so bounds that are both -1.0 also give "equal".
        if (doubleValueL == doubleValueR) {//上期左右改变后相等   equal轴
            arrowDirection = "equal";
        } else if (!"-1.0".equals(String.valueOf(doubleValueL)) && !"-1.0".equals(String.valueOf(doubleValueR))) {//参考值数值方式

            Log.i("我进来啦", "我进来啦2");
            // With bounds 1 and 5 and both flags "0", 1 is low, 3 is normal and 5 is high.
            if ("0".equals(leftArrowFlag) && "0".equals(rightArrowFlag)) {//上期左右箭头均向下
                Log.i("1", "1");
                if (value <= doubleValueL) {
                    arrowDirection = "low";//箭头向下
                }
                if ((value > doubleValueL) && (value < doubleValueR)) {
                    arrowDirection = "normal";
                }
                if (value >= doubleValueR) {
                    arrowDirection = "high";//箭头向上
                }
            }
            // With both flags "1", the bounds themselves count as normal, so 1 and 5 are both
            // normal.
            if ("1".equals(leftArrowFlag) && "1".equals(rightArrowFlag)) {//上期左右箭头均向上
                Log.i("1", "2");
                if (value < doubleValueL) {
                    arrowDirection = "low";//箭头向下
                }
                if ((value >= doubleValueL) && (value <= doubleValueR)) {
                    arrowDirection = "normal";
                }
                if (value > doubleValueR) {
                    arrowDirection = "high";//箭头向上
                }
            }
            // The lower bound counts as normal and the upper bound as high.
            if ("1".equals(leftArrowFlag) && "0".equals(rightArrowFlag)) {//上期左箭头向上，右箭头向下
                Log.i("1", "3");
                if (value < doubleValueL) {
                    arrowDirection = "low";//箭头向下
                }
                if ((value >= doubleValueL) && (value < doubleValueR)) {
                    arrowDirection = "normal";
                }
                if (value >= doubleValueR) {
                    arrowDirection = "high";//箭头向上

                }
            }
            // The lower bound counts as low and the upper bound as normal.
            if ("0".equals(leftArrowFlag) && "1".equals(rightArrowFlag)) {//上期左箭头向下，右箭头向上
                Log.i("1", "4");
                if (value <= doubleValueL) {
                    arrowDirection = "low";//箭头向下
                }
                if (value > doubleValueL && value <= doubleValueR) {
                    arrowDirection = "normal";
                }
                if (value > doubleValueR) {
                    arrowDirection = "high";//箭头向上
                }
            }

        } else {//参考值选择描述方式

            Log.i("我进来啦", "我进来啦1");
            // Only an upper bound exists, so the result can only be normal or high. With bound 5,
            // a value of 5 is high when the right flag is "0" and normal for any other flag.
            if ("-1.0".equals(String.valueOf(doubleValueL))) {//上期左参考值为阴性
                if ("0".equals(rightArrowFlag)) {//上期右箭头向下
                    if (value < doubleValueR) {
                        arrowDirection = "normal";
                    } else {
                        arrowDirection = "high";//箭头向上
                    }
                } else {//上期右箭头向上
                    if (value <= doubleValueR) {
                        arrowDirection = "normal";
                    } else {
                        arrowDirection = "high";//箭头向上
                    }
                }
            } else {//上期左参考值为阳性
                // Here the upper value is -1.0, so only the lower bound applies, and the result
                // can only be normal or low; flag "0" makes the bound itself low.
                if ("0".equals(leftArrowFlag)) {//上期左箭头向下
                    if (value > doubleValueL) {
                        arrowDirection = "normal";
                    } else {
                        arrowDirection = "low";//箭头向下
                    }
                } else {//上期左箭头向上
                    if (value >= doubleValueL) {
                        arrowDirection = "normal";
                    } else {
                        arrowDirection = "low";//箭头向下
                    }
                }
            }
        }

        // The direction is logged and returned as "low", "normal", "high", "equal" or empty.
        Log.i("arrow", arrowDirection);
        return arrowDirection;


    }


    /**
     * The array length equals the list size, which getResult also passes to the peak search as the
     * sample count.
     */
    private int[] toIntArray(List<String> strings) {
        int[] array = new int[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            array[i] = Integer.parseInt(strings.get(i));
        }

        return array;
    }

    /**
     * Widening each int to double is exact, so no reading changes value.
     */
    private List<Double> intArrayToDoubleList(int[] array) {
        List<Double> doubleList = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            doubleList.add((double) array[i]);
        }
        return doubleList;
    }

    /**
     * Keeps the peak positions as integers for the result objects.
     */
    private List<Integer> intArrayToIntegerList(int[] array) {
        List<Integer> intList = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            intList.add(array[i]);
        }
        return intList;
    }

    //保留的小数位数
    private String getDecimalPattern(int decimalNumber) {
        // The pattern keeps up to 3, 2 or 1 fraction digits and drops trailing zeros, so 2.50 with
        // ".##" prints "2.5"; "#" rounds to a whole number.
        if (decimalNumber == 3) {
            return ".###";
        } else if (decimalNumber == 2) {
            return ".##";
        } else if (decimalNumber == 1) {
            return ".#";
        } else if (decimalNumber == 0) {
            return "#";
        }
        // Any other decimal count returns null.
        return null;
    }

}
