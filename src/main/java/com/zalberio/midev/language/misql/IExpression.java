package com.zalberio.midev.language.misql;

/**
 * An expression of the query language.
 */
public interface IExpression {
}
