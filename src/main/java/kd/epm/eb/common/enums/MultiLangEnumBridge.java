/*
 * Holds a default text with its resource key and project, and resolves the current language's text
 * through ResManager on each call.
 */
package kd.epm.eb.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * A localizable enum text: the default text, its resource key and its project.
 */
public class MultiLangEnumBridge {

    private final String defaultText;
    private final String resourceKey;
    private final String project;

    public MultiLangEnumBridge(String defaultText, String resourceKey, String project) {
        this.defaultText = defaultText;
        this.resourceKey = resourceKey;
        this.project = project;
    }

    /**
     * @return the text of the current language, the default text when no translation exists
     */
    public String loadKDString() {
        // Resolved on every call rather than cached, so the result follows the language in effect
        // at call time.
        return ResManager.loadKDString(defaultText, resourceKey, project);
    }
}
