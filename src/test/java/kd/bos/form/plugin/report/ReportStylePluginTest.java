/*
 * Opens the base report and reads the row styles it passed to setRowCellStyle. There must be
 * exactly three styles, for rows 2, 4 and 5, and all have a red fore colour. Rows 2 and 4 have a
 * pink back colour and row 5 has none, with colours compared as POI's predefined HSSF indexes.
 */
package kd.bos.form.plugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.apache.poi.hssf.util.HSSFColor.HSSFColorPredefined;
import org.junit.jupiter.api.Test;

import kd.bos.HostTest;
import kd.bos.entity.RowCellStyle;

class ReportStylePluginTest extends HostTest {
    @Test
    void rowsTwoAndFourAreRedOnPinkAndFiveIsRed() {
        @SuppressWarnings("unchecked")
        List<RowCellStyle> styles = (List<RowCellStyle>) open("bos_basereport").lastShown("setRowCellStyle");
        assertEquals(3, styles.size());
        short red = HSSFColorPredefined.RED.getIndex();
        short pink = HSSFColorPredefined.PINK.getIndex();
        // The list order matters here, because the get(0), get(1) and get(2) checks below rely on
        // rows 2, 4 and 5 coming in that order.
        assertEquals(List.of(2, 4, 5), styles.stream().map(RowCellStyle::getRow).toList());
        for (RowCellStyle s : styles) {
            assertEquals(red, s.getForeColor());
        }
        assertEquals(pink, styles.get(0).getBackColor());
        assertEquals(pink, styles.get(1).getBackColor());
        assertNull(styles.get(2).getBackColor());
    }
}
