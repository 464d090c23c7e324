/* Stand-in for the native library FastSave: empty, so that System.loadLibrary("FastSave") loads.
   Secure's values come from stubs/resources/secure.properties instead. */
