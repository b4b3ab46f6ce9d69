// Stand-in for the diagnosis SDK's public-parameter provider.
package com.torbedor.diagnosis;

public interface DiagnosisProperties {

    DiagnosisLog.Property getDynamicProperties();

    DiagnosisLog.GlobalProperty getGlobalProperties();
}
