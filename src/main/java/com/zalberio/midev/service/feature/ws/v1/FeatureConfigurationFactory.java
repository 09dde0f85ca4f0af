/*
 * Builds the feature configuration from a configuration reader by handing it straight to
 * FeatureConfigurationReader.read; the factory keeps no state of its own.
 */
package com.zalberio.midev.service.feature.ws.v1;

import com.zalberio.midev.configuration.IConfigurationFactory;
import com.zalberio.midev.configuration.IConfigurationReader;
import com.zalberio.midev.feature.configuration.FeatureConfigurationReader;
import com.zalberio.midev.feature.configuration.IFeatureConfiguration;

public class FeatureConfigurationFactory implements IConfigurationFactory<IFeatureConfiguration> {



    

    

    @Override

    public IFeatureConfiguration create(final IConfigurationReader reader) {

        return FeatureConfigurationReader.read(reader);

    }



}
