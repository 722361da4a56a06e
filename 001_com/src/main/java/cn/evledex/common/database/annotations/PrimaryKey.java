/*
 * Marks a field as its table's primary-key column; kept at runtime so reflection can read it.
 */
package cn.evledex.common.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  表字段的标注信息，对应字段为主键信息
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PrimaryKey {
	public boolean value() default true;
}
