// Stand-in for android_calculate_api.Calculate, the analyser maker's native peak finder (a JNI
// library not available here). Plain Java: it smooths the scan, finds the peak of each line near the
// position InitCTParam gives and measures it above a straight baseline between the peak's feet.
package android_calculate_api;

public class Calculate {
    /** Samples either side of a line position searched for its peak, at most. */
    private static final int MAX_HALF_WINDOW = 40;
    /** Samples either side averaged by the smoothing filter. */
    private static final int SMOOTH = 2;

    private int[] linePos = new int[0];
    private int[] peakArea = new int[0];
    private int[] peakValue = new int[0];
    private int[] peakPos = new int[0];

    /**
     * @param ctLineNo  number of lines on the strip, the reference line included
     * @param refLineNo position of the reference line (sample index)
     * @param ctLinePos positions of the CT lines (sample indexes)
     */
    public void InitCTParam(int ctLineNo, int refLineNo, int[] ctLinePos) {
        int count = Math.min(ctLineNo, ctLinePos.length + 1);
        linePos = new int[Math.max(count, 1)];
        linePos[0] = refLineNo;
        for (int i = 1; i < linePos.length; i++) {
            linePos[i] = ctLinePos[i - 1];
        }
    }

    /** Finds the peak of each line in the first {@code length} samples of {@code data}. */
    public void Filter_FindAllWaves2(int[] data, int length) {
        int n = Math.min(length, data.length);
        double[] smooth = new double[n];
        for (int i = 0; i < n; i++) {
            double sum = 0;
            int cnt = 0;
            for (int j = Math.max(0, i - SMOOTH); j <= Math.min(n - 1, i + SMOOTH); j++) {
                sum += data[j];
                cnt++;
            }
            smooth[i] = sum / cnt;
        }
        peakArea = new int[linePos.length];
        peakValue = new int[linePos.length];
        peakPos = new int[linePos.length];
        for (int l = 0; l < linePos.length; l++) {
            // Search up to half way to the nearest other line, so neighbouring peaks stay apart.
            int half = MAX_HALF_WINDOW;
            for (int o = 0; o < linePos.length; o++) {
                if (o != l && linePos[o] != linePos[l]) {
                    half = Math.min(half, Math.abs(linePos[o] - linePos[l]) / 2);
                }
            }
            int lo = Math.max(0, linePos[l] - half);
            int hi = Math.min(n - 1, linePos[l] + half);
            if (lo > hi) {
                continue; // line outside the scan: no peak
            }
            int top = lo;
            for (int i = lo; i <= hi; i++) {
                if (smooth[i] > smooth[top]) {
                    top = i;
                }
            }
            // The feet are where the smoothed curve stops falling on either side of the top.
            int left = top;
            while (left > lo && smooth[left - 1] < smooth[left]) {
                left--;
            }
            int right = top;
            while (right < hi && smooth[right + 1] < smooth[right]) {
                right++;
            }
            double area = 0;
            for (int i = left; i <= right; i++) {
                area += Math.max(0, data[i] - baseline(smooth, left, right, i));
            }
            peakArea[l] = (int) Math.round(area);
            peakValue[l] = (int) Math.round(Math.max(0, data[top] - baseline(smooth, left, right, top)));
            peakPos[l] = top;
        }
    }

    private static double baseline(double[] smooth, int left, int right, int i) {
        if (right == left) {
            return smooth[left];
        }
        return smooth[left] + (smooth[right] - smooth[left]) * (i - left) / (right - left);
    }

    /** Peak areas above the baseline, reference line first, then the CT lines. */
    public int[] GetCTPeakArea() {
        return peakArea;
    }

    /** Peak heights above the baseline, in line order. */
    public int[] GetCTPeakValue() {
        return peakValue;
    }

    /** Sample index of each peak, in line order. */
    public int[] GetCTPeakPos() {
        return peakPos;
    }
}
