package de.telranix.dataexport.common.richclient;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

// Kanalsortierung
public class MeasurementComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        String separator = " ";
        // Only names ending in a digit are split. pos is the index after the last space: 0 with no
        // space, -1 without a trailing digit.
        int pos1 = (s1.matches("^.*\\d$")) ? s1.lastIndexOf(separator) + 1 : -1;
        int pos2 = (s2.matches("^.*\\d$")) ? s2.lastIndexOf(separator) + 1 : -1;
        // Both names need a space before the number; otherwise plain reverse order applies.
        if ((pos1 > 0) && (pos2 > 0)) {
            String subFirstS1 = s1.substring(0, pos1 - 1);
            String subFirstS2 = s2.substring(0, pos2 - 1);
            // Only names whose prefixes match, ignoring case, are compared by number.
            if (subFirstS1.equalsIgnoreCase(subFirstS2)) {
                String subLastS1 = s1.substring(pos1);
                String subLastS2 = s2.substring(pos2);
                if (subLastS1.length() == 0) {
                    subLastS1 = null;
                }
                if (subLastS2.length() == 0) {
                    subLastS2 = null;
                }

                if ((subLastS1 == null) && (subLastS2 == null)) {
                    return 0;
                }
                if (subLastS1 == null) {
                    return 1; // subLastS1 < subLastS2
                }
                if (subLastS2 == null) {
                    return -1; // subLastS1 > subLastS2
                }
                try {

                    int num1 = Integer.parseInt(subLastS1);
                    int num2 = Integer.parseInt(subLastS2);
                    // absteigend nach der Nummer am Ende, bei gleicher Nummer Stringvergleich
                    return (num1 < num2) ? 1 : (num1 > num2) ? -1 : s1.compareTo(s2);
                } catch (NumberFormatException e) {
                    Logger.getLogger(MeasurementComparator.class.getName()).log(Level.INFO,
                            e.getMessage(), e);
                }
            }
        }
        // The fallback is reverse lexicographic order ignoring case, like the prefix match above,
        // so that the order stays transitive; names that differ only in case are then compared
        // case-sensitively.
        int erg = s2.compareToIgnoreCase(s1);
        return erg != 0 ? erg : s2.compareTo(s1);
    }
}
