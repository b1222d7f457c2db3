package com.selnotro.atwork.infrastructure.model.translate;

/**
 * The translation engine a domain uses (its settings' {@code translator_type}).
 */
public enum TranslatorType {
    /**
     * Only two engines; a domain uses one of them.
     */
    YOUDAO,
    GOOGLE
}
