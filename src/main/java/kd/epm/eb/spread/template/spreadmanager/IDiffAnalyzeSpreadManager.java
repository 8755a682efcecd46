/*
 * A serializable contract whose only operation hands a difference-analysis report its workbook.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;

import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

/**
 * The manager of a difference-analysis report.
 */
public interface IDiffAnalyzeSpreadManager extends Serializable {

    void setEbook(IEBook ebook);
}
