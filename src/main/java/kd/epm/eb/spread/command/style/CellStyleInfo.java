/*
 * Holds the style of one cell as a serializable bean of optional properties: border styles and
 * colors, background and font colors, a format pattern, alignments, wrap, indent and a few
 * short-coded fields. Object fields stay null and the two alignments stay -1 until set. The of*
 * methods set a value and return this for chaining. equals and hashCode cover every field, so two
 * infos with identical settings compare equal.
 */
package kd.epm.eb.spread.command.style;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 某个格子当前的样式
 */
public class CellStyleInfo implements Serializable {
    // 边框样式
    private List<String> bls;

    // 边框颜色
    private List<String> blc;

    // 背景颜色
    private String bkc;

    // 字体颜色
    private String frc;

    // 格式化模式
    private String fm;

    // 垂直对齐，-1 表示未设置
    private int va = -1;

    // 水平对齐，-1 表示未设置
    private int ha = -1;

    /**
     * Null means unset; isL reports null as false.
     */
    private Boolean l = null;

    // 自动换行
    private Boolean ww = null;

    private Boolean stf = null;

    // 缩进量
    private Integer ti;

    private String f;

    private String td;
    
    
    public List<String> getBls() {
        return bls;
    }

    public void setBls(List<String> bls) {
        this.bls = bls;
    }

    public List<String> getBlc() {
        return blc;
    }

    public void setBlc(List<String> blc) {
        this.blc = blc;
    }

    public String getBkc() {
        return bkc;
    }

    public void setBkc(String bkc) {
        this.bkc = bkc;
    }
    public CellStyleInfo ofBkc(String bkc) {
        this.bkc = bkc;
        return this;
    }
    public String getFrc() {
        return frc;
    }

    public void setFrc(String frc) {
        this.frc = frc;
    }
    public CellStyleInfo ofFrc(String frc) {
        this.frc = frc;
        return this;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }
    public CellStyleInfo ofFm(String fm) {
        this.fm = fm;
        return this;
    }

    public int getVa() {
        return va;
    }

    /**
     * Stores only the enum's index, so getVa returns an int. A null argument throws
     * NullPointerException here, whereas ofVa ignores null and keeps the old value.
     */
    public void setVa(VerticalAlignEnum va) {
        this.va = va.getIndex();
    }
    public CellStyleInfo ofVa(VerticalAlignEnum va) {
        if(va != null)
            this.va = va.getIndex();
        return this;
    }

    public int getHa() {
        return ha;
    }

    public void setHa(HorizontalAlignEnum ha) {
        this.ha = ha.getIndex();
    }
    /**
     * Tolerates null like ofVa: a null leaves ha unchanged, for example still -1 if it was never
     * set.
     */
    public CellStyleInfo ofHa(HorizontalAlignEnum ha) {
        if(ha != null)
            this.ha = ha.getIndex();
        return this;
    }

    /**
     * Returns false instead of null when l is unset. isWw and isStf return the raw Boolean, which
     * may be null, so unboxing those directly can throw.
     */
    public Boolean isL() {
        if (l == null) {
            return false;
        }
        return l;
    }

    public void setL(Boolean l) {
        this.l = l;
    }

    public Boolean isWw() {
        return ww;
    }

    public void setWw(Boolean ww) {
        this.ww = ww;
    }

    public Boolean isStf() {
        return stf;
    }

    public void setStf(Boolean stf) {
        this.stf = stf;
    }

    public Integer getTi() {
        return ti;
    }

    public void setTi(Integer ti) {
        this.ti = ti;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }
    public CellStyleInfo ofF(String f) {
        this.f = f;
        return this;
    }
	public String getTd() {
		return td;
	}
	/**
	 * Unlike the other set methods, this setter returns this for chaining.
	 */
	public CellStyleInfo setTd(String td) {
		this.td = td;
		return this;
	}
	
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CellStyleInfo that = (CellStyleInfo) o;
        // Compares all thirteen fields, the ints by value and the rest null-safely, so a null l
        // differs from Boolean.FALSE even though isL reports both as false.
        return va == that.va && ha == that.ha && Objects.equals(bls, that.bls) && Objects.equals(blc, that.blc) && Objects.equals(bkc, that.bkc) && Objects.equals(frc, that.frc) && Objects.equals(fm, that.fm) && Objects.equals(l, that.l) && Objects.equals(ww, that.ww) && Objects.equals(stf, that.stf) && Objects.equals(ti, that.ti) && Objects.equals(f, that.f) && Objects.equals(td, that.td);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields as equals, so equal infos get equal hashes. All fields
        // are mutable, so changing an info after putting it in a hash-based collection hides it
        // from lookups.
        return Objects.hash(bls, blc, bkc, frc, fm, va, ha, l, ww, stf, ti, f, td);
    }
}
