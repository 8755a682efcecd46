/*
 * Copies a Member field by field through reflection, so a row member can carry its own indent
 * level without changing the member it was copied from.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.lang.reflect.Field;

import kd.epm.eb.common.cache.impl.Member;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * A row member with the indent level it gets on the report (only the first row dimension is
 * indented).
 */
public class LevelMember extends Member {

    private static final long serialVersionUID = 1683526014826133762L;

    /**
     * Indent level. It is 0 after copying until setReal_level is called.
     */
    private int real_level;

    /**
     * A copy of the member (all of its fields), with indent level 0.
     */
    public LevelMember(Member member) {
        // Walks every field declared on Member and its superclasses and skips static ones. Fields
        // declared only in a subclass of the source member are not copied.
        for (Field field : FieldUtils.getAllFieldsList(Member.class)) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // Values are copied as references, so objects held by the source member stay
                // shared with the copy. The true flag forces access to private fields, and a
                // denied access becomes an unchecked IllegalStateException.
                FieldUtils.writeField(field, this, FieldUtils.readField(field, member, true), true);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public int getReal_level() {
        return real_level;
    }

    public void setReal_level(int real_level) {
        this.real_level = real_level;
    }
}
