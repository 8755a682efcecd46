/*
 * Resolves a template by its id into its template model and asks that model for the members it
 * references, including their children.
 */
package kd.epm.eb.spread.service;

import kd.epm.eb.common.template.TemplateMemberModel;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.TemplateModelHelper;

import org.apache.commons.lang3.tuple.Pair;

public class TemplateService {

	/**
	 * The String half of the pair is ignored, and the cache and all variable maps are passed as
	 * null.
	 */
	public TemplateMemberModel getMemberRel(Long modelId, Long templateId) {
		Pair<ITemplateModel, String> pair = TemplateModelHelper.getTemplateModel(String.valueOf(templateId));
		ITemplateModel templateModel = pair.getLeft();
		return templateModel.retrieveQuoteMembersWithChildrenByArea(
				modelId, 
				null, 
				null, 
				null, 
				null);
	}
}
