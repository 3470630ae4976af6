/*
 * Checks ExcelUtil import and export and the callbacks of ExcelExporter and ExcelParser, using a
 * bean whose four ExcelField fields map to named columns while note is unannotated. Workbooks are
 * built in memory by book() as .xls or .xlsx, or produced by export into byte arrays, then read
 * back with POI so the assertions look at real cells. The cases cover round trips, header-to-field
 * mapping, skipped and appended rows, cell rewriting, column renaming, type-cast errors and
 * validators.
 */
package com.calvatro.util.excel.ext;

import static org.junit.jupiter.api.Assertions.*;

import com.calvatro.util.exception.validate.DataValidateException;
import com.calvatro.util.excel.Excels;
import com.calvatro.util.excel.exporter.ExcelExportConfig;
import com.calvatro.util.excel.exporter.ExcelExportRowCallback;
import com.calvatro.util.excel.exporter.ExcelExporter;
import com.calvatro.util.excel.parser.ExcelParseConfig;
import com.calvatro.util.excel.parser.ExcelParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class ExcelUtilTest {

    /**
     * A fixed instant keeps round-trip comparisons independent of the clock.
     */
    static final Date D = new Date(1700000000000L);

    public static class P {
        @ExcelField("Name") String name;
        @ExcelField("Age") Integer age;
        @ExcelField("Born") Date born;
        @ExcelField("Ok") boolean ok;
        /**
         * Unannotated, so export leaves it out and import does not fill it.
         */
        String note;

        public P() {
        }

        P(String n, Integer a, Date b, boolean o) {
            name = n; age = a; born = b; ok = o;
        }

        public String getName() { return name; }
        public void setName(String v) { name = v; }
        public Integer getAge() { return age; }
        public void setAge(Integer v) { age = v; }
        public Date getBorn() { return born; }
        public void setBorn(Date v) { born = v; }
        public boolean isOk() { return ok; }
        public void setOk(boolean v) { ok = v; }
        public String getNote() { return note; }
        public void setNote(String v) { note = v; }

        /**
         * Compares note as well, so a round trip must leave note null to compare equal.
         */
        public boolean equals(Object o) {
            P p = (P) o;
            return Objects.equals(name, p.name) && Objects.equals(age, p.age) && Objects.equals(born, p.born)
                    && ok == p.ok && Objects.equals(note, p.note);
        }

        public String toString() {
            return name + "," + age + "," + born + "," + ok + "," + note;
        }
    }

    /**
     * Writes each array as one row of a new sheet and returns the serialized workbook; numbers are
     * stored as doubles, and any value that is not a Number, Date or Boolean is cast to String.
     */
    static byte[] book(Workbook wb, Object[]... rows) throws Exception {
        CellStyle ds = wb.createCellStyle();
        // POI stores dates as numbers, so this format is what marks the cells as dates when they
        // are read back.
        ds.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        Sheet s = wb.createSheet();
        for (int i = 0; i < rows.length; i++) {
            Row r = s.createRow(i);
            for (int j = 0; j < rows[i].length; j++) {
                Object v = rows[i][j];
                if (v instanceof Number n) {
                    r.createCell(j).setCellValue(n.doubleValue());
                } else if (v instanceof Date d) {
                    r.createCell(j).setCellValue(d);
                    r.getCell(j).setCellStyle(ds);
                } else if (v instanceof Boolean b) {
                    r.createCell(j).setCellValue(b);
                } else {
                    r.createCell(j).setCellValue((String) v);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return out.toByteArray();
    }

    static ByteArrayInputStream in(ByteArrayOutputStream out) {
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    void exportThenImportXlsx() throws Exception {
        P a = new P("ann", 30, D, true);
        a.note = "not exported";
        List<P> list = List.of(a, new P("bob", null, D, false));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelUtil.doExport(list, P.class, out);

        Sheet s = new XSSFWorkbook(in(out)).getSheetAt(0);
        // Row numbers are zero-based, so a header plus two data rows gives 2, and getLastCellNum 4
        // means four columns, without note.
        assertEquals(2, s.getLastRowNum());
        assertEquals(4, s.getRow(0).getLastCellNum());
        assertEquals("Ok", s.getRow(0).getCell(3).getStringCellValue());
        // Cleared because import cannot restore the unexported note while equals compares it; the
        // null age survives the round trip.
        a.note = null;
        assertEquals(list, ExcelUtil.doImport(P.class, false, in(out)));
    }

    @Test
    void importXlsIgnoresUnmappedAndCastErrors() throws Exception {
        byte[] xls = book(new HSSFWorkbook(),
                new Object[] {"Name", "Age", "Born", "Ok", "note", "Extra"},
                new Object[] {"ann", 30, D, true, "n", "x"},
                new Object[] {"bob", "abc", D, false});
        // With auto-mapping off, the lowercase note header and Extra stay unmapped, and even with
        // cast errors not suppressed the age text abc comes back as null on this path.
        ExcelParseConfig cfg = new ExcelParseConfig().setAutoMapColName(false).setSuppressTypeCastError(false);
        List<P> got = ExcelUtil.doImport(P.class, true, new ByteArrayInputStream(xls), cfg);
        assertEquals(List.of(new P("ann", 30, D, true), new P("bob", null, D, false)), got);
    }

    @Test
    void exporterCallbacks() throws Exception {
        // A big-data exporter whose sheet callback names sheet 0 S and whose cell callback wraps
        // string values in angle brackets, passing other values through unchanged.
        ExcelExporter ex = Excels.newExcelExporterForBigData(10)
                .onSheet(sh -> sh.getWorkbook().setSheetName(0, "S"))
                .onRow(new ExcelExportRowCallback() {
                    // Returning true for a data row leaves that row empty; after the data, the
                    // callback runs once more with end set and null data, and here it writes the
                    // summary cell.
                    public <T> boolean onRow(Row row, T data, boolean end) {
                        if (end) {
                            row.createCell(0).setCellValue(data == null ? "sum" : "?");
                            return true;
                        }
                        return ((P) data).name.equals("skip");
                    }
                })
                .onCell((c, v, end) -> v instanceof String ? "<" + v + ">" : v);
        // Renames the headers of the name and age fields to N and A.
        ExcelExportConfig cfg = new ExcelExportConfig().mapColName("name", "N").mapColName("age", "A");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.setSheetData(List.of(new P("ann", 30, D, true), new P("skip", 1, D, true), new P("bob", 2, D, true)), cfg)
                .export(out);

        Sheet s = new XSSFWorkbook(in(out)).getSheet("S");
        assertEquals("A", s.getRow(0).getCell(1).getStringCellValue());
        assertEquals("<ann>", s.getRow(1).getCell(0).getStringCellValue());
        assertEquals(30, s.getRow(1).getCell(1).getNumericCellValue());
        // The skipped row keeps its slot but has no cells, so the next row lands at index 3 and
        // the summary at 4.
        assertEquals(-1, s.getRow(2).getLastCellNum());
        assertEquals("<bob>", s.getRow(3).getCell(0).getStringCellValue());
        assertEquals("sum", s.getRow(4).getCell(0).getStringCellValue());
        assertEquals(4, s.getLastRowNum());
    }

    @Test
    void parserCallbacksValidatorAndCastError() throws Exception {
        ExcelParser parser = Excels.newExcelParser(new ByteArrayInputStream(book(new XSSFWorkbook(),
                new Object[] {"OldName", "Years", "Extra"},
                new Object[] {" ann ", 30, "x"},
                new Object[] {"bob", "abc"})), com.calvatro.util.excel.ExcelFileType.XLSX);
        // Before data is read, the rename map turns the OldName header into name. Years maps only
        // to age and other pairs get null, so born and ok keep their defaults. Strings are
        // trimmed, and since the numeric age still arrives as 30, a null from the cell callback
        // leaves the read value in place.
        ExcelParseConfig cfg = new ExcelParseConfig().setSuppressTypeCastError(true)
                .onDataParse((sh, names, rename) -> rename.put("OldName", "name"))
                .onMapColName((col, f) -> col.equals("Years") && f.equals("age") ? f : null)
                .onCell((c, v, names) -> v instanceof String t ? t.trim() : null);
        assertEquals(List.of(new P("ann", 30, null, false), new P("bob", null, null, false)),
                parser.parse2Bean(cfg, P.class));
        // The header row never reaches the row callback, and a null from it drops that row from
        // the result.
        assertEquals(List.of("bob"), parser.parse(cfg, (sh, r, vals, names) -> r.getRowNum() == 1 ? null : vals.get(0)));

        cfg.setSuppressTypeCastError(false);
        // With suppression off, abc fails to become an age; the message reports that row as 3,
        // counting from one, and names the source header.
        String msg = assertThrows(IllegalArgumentException.class, () -> parser.parse2Bean(cfg, P.class)).getMessage();
        assertTrue(msg.contains("第 3 行") && msg.contains("Years"), msg);

        cfg.addValidator((c, col, f, t, v) -> {
            if (f.equals("age")) {
                throw new DataValidateException(col + c.getRowIndex());
            }
        });
        // The message Years1 shows the validator runs on the first data row, index 1, before the
        // cast error on the next row, and its exception propagates unchanged.
        assertEquals("Years1", assertThrows(DataValidateException.class, () -> parser.parse2Bean(cfg, P.class)).getMessage());
    }
}
