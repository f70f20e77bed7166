// Stand-in for the Flutter loader's manifest meta-data key names.
package engine;

public enum MetadataKey {
    LIBRARY_NAME("io.flutter.aot-library-name"),
    LIBRARY_NAME_ALIAS("io.flutter.library-name"),
    SNAPSHOT_DATA("io.flutter.vm-snapshot-data"),
    ISOLATE_DATA("io.flutter.isolate-snapshot-data"),
    ASSETS_DIR("io.flutter.assets-dir"),
    ASSETS_DIR_ALIAS("io.flutter.flutter-assets-dir");

    public final String key;

    MetadataKey(String key) {
        this.key = key;
    }
}
