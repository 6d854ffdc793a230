/*
 * Defines one whole-string rewrite step that the preprocessing chain applies in turn.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing;

public interface RuntimeTransformer {

    String transform(String input);
}
