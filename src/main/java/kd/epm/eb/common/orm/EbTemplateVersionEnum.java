/*
 * Holds the single template version V2; valueOf on any other stored text throws
 * IllegalArgumentException.
 */
package kd.epm.eb.common.orm;

/**
 * Template version; the name is stored in {@code BgTemplate.tempversionString}.
 */
public enum EbTemplateVersionEnum {

    V2
}
