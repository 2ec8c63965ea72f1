/*
 * compare walks both strings in step, skipping blanks and zeros before each character; when both
 * current characters are digits it lets compareDigitRuns rank the remaining digit runs and falls
 * back to plain character order only on a tie. The end of a string appears as character 0 from
 * charAtOrNull. Elements are compared through toString, so a null element throws.
 */
package com.samsung.sdraw;

import java.io.Serializable;
import java.util.Comparator;

/*
 * Orders strings naturally: runs of digits are compared as numbers,
 * blanks and leading zeros are skipped.
 */
class NaturalOrderComparator implements Serializable, Comparator<Object> {

    /**
     * Returns 0 past the end, which is neither digit nor blank, so callers' loops stop there
     * without index checks.
     */
    static char charAtOrNull(String s, int ix) {
        return (ix >= s.length()) ? 0 : s.charAt(ix);
    }

    /**
     * Compare the runs of digits at the start of strings left and right. The longer
     * run is the greater one; runs of the same length are decided by their
     * first differing digit.
     *
     * @param left  left string
     * @param right right string
     * @return -1, 0, or 1 for less, equal or greater
     */
    int compareDigitRuns(String left, String right) {
        // Remembers the sign of the first differing digit while scanning; "123" vs "129" tie on
        // length and give -1, and "99" vs "100" give -1 because the left run ends first.
        int direction = 0;

        int i = 0, j = 0;
        for (;;) {
            char leftChar = charAtOrNull(left, i);
            char rightChar = charAtOrNull(right, j);
            if (!Character.isDigit(leftChar) && !Character.isDigit(rightChar)) {
                // both runs end together, the first differing digit decides
                return direction;
            } else if (!Character.isDigit(leftChar)) { // the left run is shorter
                return -1;
            } else if (!Character.isDigit(rightChar)) { // the right run is shorter
                return +1;
            } else if (leftChar < rightChar) {
                if (direction == 0) {
                    direction = -1;
                }
            } else if (leftChar > rightChar) {
                if (direction == 0) {
                    direction = +1;
                }
            } else if (leftChar == 0 && rightChar == 0) {
                return direction;
            }
            i++;   // it is safe to increment both i and j together
            j++;
        }
    }

    /**
     * Compare two Strings one char at a time, but treat a run of digits
     * starting at the same position in both Strings as a number. Blanks
     * and leading zeros are skipped.
     *
     * @param left  String to compare.
     * @param right String to compare.
     * @return <0 if left < right >0 if left > right =0 if left = right
     */
    @Override
    public int compare(Object left, Object right) {
        String leftText = left.toString();
        String rightText = right.toString();
        int i = 0;
        int j = 0;
        for (;;) {
// get the next char1
            int leadingZero1 = 0;
            // The zero counters restart on every pass, so only zeros skipped just before both
            // strings end affect the tie result: "a01" and "a1" compare equal, while "a0" sorts
            // after "a".
            char leftChar = charAtOrNull(leftText, i);
// eat leading blanks and zeros
            while (Character.isSpaceChar(leftChar) || leftChar == '0') {
                if (leftChar == '0') {
                    leadingZero1++;
                } else {
                    // reset leading zero counter after a blank.
                    leadingZero1 = 0;
                }
                i++;
                leftChar = charAtOrNull(leftText, i);
            }
// get the next char
            char rightChar = charAtOrNull(rightText, j);
// the blank-eating code for the right string duplicated here
            int leadingZero2 = 0;
// eat consecutive whitespace and ignore leading zeros
            while (Character.isSpaceChar(rightChar) || rightChar == '0') {
                if (rightChar == '0') {
                    leadingZero2++;
                } else {
                    // reset leading zero counter after a blank.
                    leadingZero2 = 0;
                }
                j++;
                rightChar = charAtOrNull(rightText, j);
            }
            // if both are digits compare the digit runs as numbers.
            if (Character.isDigit(leftChar) && Character.isDigit(rightChar)) {
                // Substrings start the run comparison at the current positions; "a2" vs "a10"
                // reaches '2' and '1' and gets -1, since the run "2" is shorter than "10".
                int result = compareDigitRuns(leftText.substring(i), rightText.substring(j));
                if (result != 0) {
                    return result;
                }
            }
            // end of file is treated like a terminal nul
            if (leftChar == 0 && rightChar == 0) {
                // equal apart from leading zeros: fewer leading zeros first
                return leadingZero1 - leadingZero2;
            }
            if (leftChar < rightChar) {
                return -1;
            } else if (leftChar > rightChar) {
                return +1;
            }
            // Equal characters, including digits of a tied run, advance both positions by one.
            i++;
            j++;
        }
    }
}
