/*
 * Adds no fields; its separate type only tells the column band apart from the row band.
 */
package kd.epm.eb.common.template.style;

/**
 * Style of the column-header band (the column dimension rows above the values): the same fields as the row band.
 */
public class ColumnPojo extends RowPojo {

    private static final long serialVersionUID = 1L;
}
