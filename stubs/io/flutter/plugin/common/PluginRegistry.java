// Stands in for Flutter's Android embedding (io.flutter.plugin.common), which no registry here serves.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

public interface PluginRegistry {
    /**
     * What a plugin is handed when it registers.
     */
    interface Registrar {
        /**
         * Flutter's Registrar has many more methods.
         */
        BinaryMessenger messenger();

        Activity activity();

        Context context();
    }
}
