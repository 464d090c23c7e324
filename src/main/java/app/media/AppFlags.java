/*
 * Checks whether this app's first signing certificate, read through the package manager of the
 * held activity, exactly matches one certificate string written into the code. The context field
 * must be set before isSignatureValid is called, because the method reads it directly. The static
 * signatureMismatch flag is declared here but nothing in this class writes it.
 */
package app.media;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import base.BaseActivity;

public class AppFlags {
    /**
     * Static, so all instances share one value, which starts false by Java default.
     */
    public static boolean signatureMismatch;
    /**
     * Supplies both the package manager and the package name, so it must be non-null whenever
     * isSignatureValid runs.
     */
    public BaseActivity context;

    public final boolean isSignatureValid() {
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_SIGNATURES makes the package manager fill PackageInfo.signatures for the app's
            // own package name.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);

            Signature[] signatures = packageInfo.signatures;
            // Only the first certificate is compared. toCharsString renders it as a hex character
            // string so that equals can match it against the literal below.
            String value = signatures[0].toCharsString();
            // The comparison is exact and case-sensitive. A different certificate, or any extra or
            // missing character, returns false.
            if (value.equals("308205863082036ea00302010202141f2b730ebde4cdc6a16aed65b24686358013a829300d06092a864886f70d01010b05003074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964301e170d3138303530373138323734305a170d3438303530373138323734305a3074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f696430820222300d06092a864886f70d01010105000382020f003082020a0282020100ab63ece25f8b30d48a925fcf739b5550119f5d3fed3e8f5e0ed1448fe6d24d5f9a8b63a98c45bf36ba978065e0aef26d02abeefb6c83ba578727f25f9a8aeb065077cdb5c903852991782f7e447961ddbb772ee7509bd21edb9a67dcf0eb865891276beceb348a292b81ca4dac70f16182524174ec13bd91000ec6854fe326ae9afd795a61b215a6b08e0be6568b05c980feda174bf0950d7d01339af9cf50f8faf5c47c70fbd46fb15e11e6757d954ac6ac09efd8d4aa73e1f1bcc8ea7fb854f88323831cf705d4b9c74b92271ea62e96cb36b698dc84af6aa61bc2518dd0ed2dc1fbc9199e5e42a88172f9360a2e366b9f6d6faf02de9805c9935a81d96a27ec41feb606f4c10be8dfe62fa56037e573045eb47fa69702b211f47c87384ccecb3843adf1c1fc3730deb15d57e9d945136793a3ea6d55b94b0dd96ee7ba8499ad5d0ab5792788b59ee2e8b3319a6b2c8da14f85c722bab02d40d2e26f9acee8833f1dc8b2f94eeffb8bb9cc8421a8c7bbe3d86e316fdcb94395a18bcc60ba6606376ad54c056b9b03be5eb288eaa582e730ea170697fcbaa32d95f09d4d14f6c17294002ce30b1bca9283ac8f03a98daf7ba1e8e918d748aaf54318aac148b57b64c0a565e9fea9e73784d9db2b282564e031cdcf3f1daf2567ce5e9fadf6ca77794a6fa5b73f961e48c905e3970e5db80ec2522e4b33f1ba0f8706123351250203010001a310300e300c0603551d13040530030101ff300d06092a864886f70d01010b0500038202010064dfb82c3a2ffd66e96ca0e1749f9165bbb84035b44024eebb8c13c68da2b5a228fe5b0a79bb09ba518caf17c6961348c54299f93da696782d6e40b734a0648f84a878e7d2fec82564bd583c6f9589f1fe6e5debcd6f24e238023eeece10c4fc4e5241c5aef43ac7b6b8bbebf352c7ac5187c5a6266a13121a46a1406256c2709bcc5ae10c725e56db08d9e042fe3612c5bdfaa5268900f5ccc77104dbfb9b249beba483beedff4f1dc3ed70643eab380614222bb442c8589527298db57cee287ecf9685d60bc3048365e058f7edeba1eebbc8e3005e68f51ea8a02628bf9cb0c0b9a0fd994bafc3aff5c5658847b6fe7fd2bb696f36145bbe76bd2382ad65f50733b8af805442b8ea6d625811fb7fa7b48660470d0504039d0b1f901a4c8ef2848d0a0c227c310892ebca4f9d860c13143c85375924bc4b95f31313ad2c5416f3133c29741b8267edd5d2bde74e14b78ad5412d06b6c17ff4125a30791e8c8abcaa53702666daebcaee44e495d2a9afa83fbf8094ced8d3117927abff70b19aa5319688a406b3f287f92ee099f40ebd2a73e7a2817cdfecce992e43ffe163e00c1f3e653defafec90f0c8e312ab7d6b9acf26e1b2724661fd6659e6e4fd92795c0dd8d0b727fdd0e748e27aa96338b6c1f585972211fe57e6724b00a0f173cdedbb2f3f38e99ceebb419f5dfb117b34f242f8d1a6a8e6108c62174806aa4c41")) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        // A NameNotFoundException for the app's own package is swallowed, and the method falls
        // through to false.
        return false;
    }
}
