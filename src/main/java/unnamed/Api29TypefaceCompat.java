package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/** Implémentation API 29+ : les polices sont chargées avec `android.graphics.fonts.Font`,
 * regroupées en `FontFamily`, puis exposées via `Typeface.CustomFallbackBuilder` avec le
 * style le plus proche de celui demandé. */
public final class Api29TypefaceCompat extends CoroutineIntercepts {
    /** Le {@link Font} dont le style est le plus proche de celui demandé.
     * Distance = |écart de poids|/100 + pénalité 2 en cas d'inclinaison différente. */
    public static Font findBestFont(FontFamily family, int style) {
        // Bold maps to weight 700, otherwise 400. The italic bit selects the slant.
        FontStyle requested = new FontStyle(
            (style & Typeface.BOLD) != 0 ? 700 : 400,
            (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
        // A built FontFamily always holds at least one font, because its builder is created with
        // one.
        Font best = family.getFont(0);
        int bestScore = styleDistance(requested, best.getStyle());
        for (int i = 1; i < family.getSize(); i++) {
            Font f = family.getFont(i);
            int score = styleDistance(requested, f.getStyle());
            // Only a strictly lower score replaces the current best, so on a tie the earliest font
            // wins.
            if (score < bestScore) { best = f; bestScore = score; }
        }
        return best;
    }

    /** Charge les `Font` disponibles depuis une liste {@link FontFileEntry} et les combine en
     * un seul `FontFamily`. Renvoie `null` si aucune police ne peut être chargée. */
    public static FontFamily buildFontFamily(FontFileEntry[] entries, ContentResolver resolver) {
        FontFamily.Builder builder = null;
        for (FontFileEntry entry : entries) {
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(entry.a, "r", null)) {
                // If no descriptor is returned, that entry is skipped and the family is not
                // failed.
                if (pfd == null) continue;
                Font f = new Font.Builder(pfd)
                    .setWeight(entry.c)
                    .setSlant(entry.d ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                    .setTtcIndex(entry.b)
                    .build();
                // The first loaded font seeds the builder, because FontFamily.Builder cannot be
                // created empty.
                if (builder == null) builder = new FontFamily.Builder(f);
                else builder.addFont(f);
            } catch (IOException e) {
                // An unreadable file is logged and skipped, and the remaining entries still load.
                // Other exceptions, such as addFont rejecting a second font with the same weight
                // and slant, propagate to the caller.
                Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            }
        }
        return builder == null ? null : builder.build();
    }

    /** Distance entre deux {@link FontStyle}. */
    public static int styleDistance(FontStyle a, FontStyle b) {
        // Requesting 700 upright scores 5 against 400 italic (300/100 + 2) and 3 against 400
        // upright. Integer division makes 400 and 450 score 0.
        return Math.abs(a.getWeight() - b.getWeight()) / 100
            + ((a.getSlant() == b.getSlant()) ? 0 : 2);
    }

    /** Charge les polices d'une famille décrite en ressources ; les entrées illisibles
     * sont ignorées. */
    @Override
    public final Typeface createFromFontInfo(Context context, FontFamilyInfo familyEntry, Resources resources, int style) {
        try {
            FontFamily.Builder builder = null;
            for (FontEntry fontEntry : familyEntry.a) {
                try {
                    // Only IOException skips a single resource. Any other exception reaches the
                    // outer catch, and the whole call returns null.
                    Font f = new Font.Builder(resources, fontEntry.f)
                        .setWeight(fontEntry.b)
                        .setSlant(fontEntry.c ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(fontEntry.e)
                        .setFontVariationSettings(fontEntry.d)
                        .build();
                    if (builder == null) builder = new FontFamily.Builder(f);
                    else builder.addFont(f);
                } catch (IOException ignored) {
                }
            }
            if (builder == null) return null;
            FontFamily family = builder.build();
            // The style is taken from the closest font actually present, so the typeface never
            // claims a style the family lacks.
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(findBestFont(family, style).getStyle())
                    .build();
        } catch (Exception e) {
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            return null;
        }
    }

    /** Charge depuis des fichiers de police {@link FontFileEntry} et construit un
     * {@link Typeface} avec le style le plus proche de celui demandé. */
    @Override
    public final Typeface createFromFontFamilyFiles(Context context, FontFileEntry[] files, int style) {
        ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily family = buildFontFamily(files, resolver);
            if (family == null) return null;
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(findBestFont(family, style).getStyle())
                    .build();
        } catch (Exception e) {
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            return null;
        }
    }

    /** Charge depuis une liste de `FontFileEntry[]` : la première entrée forme la famille
     * principale, les suivantes des familles de repli. */
    @Override
    public final Typeface createFromFontFamilyFilesList(Context context, List requests, int style) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // Construire la `FontFamily` primaire à partir de la première entrée de la liste ;
            // les entrées restantes deviennent des familles de repli, dans l'ordre de la liste.
            FontFileEntry[] primaryFiles = (FontFileEntry[]) requests.get(0);
            FontFamily primaryFamily = buildFontFamily(primaryFiles, resolver);
            // If the primary family cannot be built, null is returned even when fallbacks would
            // load.
            if (primaryFamily == null) return null;
            Typeface.CustomFallbackBuilder builder = new Typeface.CustomFallbackBuilder(primaryFamily);
            for (int i = 1; i < requests.size(); i++) {
                FontFileEntry[] fallbackFiles = (FontFileEntry[]) requests.get(i);
                FontFamily fallbackFamily = buildFontFamily(fallbackFiles, resolver);
                // A fallback list from which no font loads is skipped, and the order of the
                // remaining fallbacks is kept.
                if (fallbackFamily != null) builder.addCustomFallback(fallbackFamily);
            }
            // Only the primary family is used to choose the style.
            return builder.setStyle(findBestFont(primaryFamily, style).getStyle()).build();
        } catch (Exception e) {
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            return null;
        }
    }

    /** Charge une police unique depuis un identifiant de ressource. */
    @Override
    public final Typeface createFromResourcesFontFile(Context context, Resources resources, int resId, String path, int style) {
        try {
            Font font = new Font.Builder(resources, resId).build();
            FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family)
                    .setStyle(font.getStyle())
                    .build();
        } catch (Exception e) {
            Log.w("TypefaceCompatApi29Impl", "Font load failed", e);
            return null;
        }
    }
}
