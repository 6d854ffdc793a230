/*
 * Builds each preprocessing transformer with new, passing format versions derived from the
 * application's build number. It then asks Spring to autowire that object's fields. Each call
 * returns a fresh instance, so per-conversion inputs such as the macro handler and conversion
 * context are not shared between conversions.
 */
package com.k15t.scroll.runtime.confluence.content.transform.preprocessing;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.sal.api.ApplicationProperties;
import com.k15t.scroll.runtime.api.content.transform.ContentTransformationHandler;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.images.ImageTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts.PageLayoutTransformationMode;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts.PageLayoutTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts.PageLayoutV1Transformer;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.layouts.PageLayoutV2Transformer;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.links.LinkTransformer;
import com.k15t.scroll.runtime.confluence.content.transform.preprocessing.macros.MacroTransformer;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

@SuppressWarnings("all")
@Component
public class RuntimeTransformerFactory {

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    @Autowired
    private ApplicationProperties applicationProperties;

    /**
     * Both the v1 and v2 layout transformers are built on every call, and PageLayoutTransformer
     * receives the layout version that picks between them. Each of the three objects is autowired
     * separately, because autowireBean only populates the bean passed to it, not the objects that
     * bean holds.
     */
    RuntimeTransformer createPageLayoutTransformer(PageLayoutTransformationMode mode) {
        StorageFormatUtil.StorageVersion storageVersion = getStorageVersion();
        StorageFormatUtil.LayoutVersion layoutVersion = getLayoutVersion();

        PageLayoutV1Transformer v1Transformer = new PageLayoutV1Transformer(mode, storageVersion);
        PageLayoutV2Transformer v2Transformer = new PageLayoutV2Transformer(mode, storageVersion);

        PageLayoutTransformer transformer = new PageLayoutTransformer(layoutVersion, v1Transformer, v2Transformer);

        beanFactory.autowireBean(v1Transformer);
        beanFactory.autowireBean(v2Transformer);

        beanFactory.autowireBean(transformer);
        return transformer;
    }

    RuntimeTransformer createLinkTransformer() {
        StorageFormatUtil.StorageVersion storageVersion = getStorageVersion();

        LinkTransformer transformer = new LinkTransformer(storageVersion);
        beanFactory.autowireBean(transformer);
        return transformer;
    }

    RuntimeTransformer createImageTransformer() {
        StorageFormatUtil.StorageVersion storageVersion = getStorageVersion();

        ImageTransformer transformer = new ImageTransformer(storageVersion);
        beanFactory.autowireBean(transformer);
        return transformer;
    }

    /**
     * The handler may be null and is passed through as given; unlike the other transformers, this
     * one gets no storage version.
     */
    RuntimeTransformer createMacroTransformer(@Nullable ContentTransformationHandler handler, ConversionContext context) {
        MacroTransformer transformer = new MacroTransformer(handler, context);
        beanFactory.autowireBean(transformer);
        return transformer;
    }

    /**
     * These helpers re-read the build number on each call, so they throw when the application
     * properties report none and fail on a non-numeric value.
     */
    private StorageFormatUtil.StorageVersion getStorageVersion() {
        return StorageFormatUtil.getStorageVersion(applicationProperties);
    }

    private StorageFormatUtil.LayoutVersion getLayoutVersion() {
        return StorageFormatUtil.getLayout(applicationProperties);
    }
}
