package kd.epm.eb.spread.report.excel.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FileUtilTest {

    @Test
    void sheetNameLosesForbiddenAndFullWidthColons() {
        assertEquals("a_b_c_d_e_f_g_h", FileUtil.filterSpecialCharacter("a/b\\c?d*e[f]g:h", "_"));
        assertEquals("预算-表-一", FileUtil.filterSpecialCharacter("预算：表：一", "-"));
        assertEquals(31, FileUtil.filterSpecialCharacter("x".repeat(40), "_").length());
        assertEquals("未命名", FileUtil.filterSpecialCharacter("", "_"));
        assertEquals("未命名", FileUtil.filterSpecialCharacter(null, "_"));
    }

    @Test
    void fileNameDropsCharactersTheFileSystemForbids() {
        assertEquals("ab预算：c.xlsx", FileUtil.filterFileName("a/b预算：c\u0000.xlsx"));
        assertEquals("", FileUtil.filterFileName(""));
        assertNull(FileUtil.filterFileName(null));
    }
}
