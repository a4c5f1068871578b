/*
 * Maps French interface strings to English ones and chooses between them by the device language.
 * The source table lists French and English text in alternating order. On first use of the class,
 * a static initializer copies each pair into a hash map keyed by the French text. translate
 * returns the English text only when the default locale's language is English and the French key
 * is in the map; otherwise it hands back its argument unchanged. French is therefore both the text
 * callers pass in and the result for every other language and every unlisted string.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;

/**
 * Holds only static members and, being abstract, cannot be instantiated itself.
 */
public abstract class TranslationTable {

    /**
     * Flat list of pairs: each even index holds the French text that callers pass to translate,
     * and the next odd index holds its English form, so index 4 "Fermer" pairs with index 5
     * "Close". The length must stay even, because the loader reads i + 1 for every even i, and an
     * odd length would throw ArrayIndexOutOfBoundsException during class initialisation. Keys
     * match only character for character, so "\nMicro : " keeps its leading newline and the space
     * before the colon, which the English side drops. Distinct keys may share English text, as
     * "Mettre à jour" and "Mise à jour" both give "Update".
     */
    public static final String[] messages = {
            "Désactivé", "Off",
            "Désactivées", "Off",
            "Fermer", "Close",
            "Fichier limité à 50 Mo", "File limited to 50 MB",
            "Transfert absent", "Transfer missing",
            "Bloc trop grand", "Block too large",
            "Taille invalide", "Invalid size",
            "Fichier incomplet", "Incomplete file",
            "Attendez la connexion de secours avant de télécharger.", "Wait for the backup connection before downloading.",
            "Ce téléchargement n’est pas pris en charge.", "This download is not supported.",
            "Téléchargement du document…", "Downloading document…",
            "Téléchargement indisponible", "Download unavailable",
            "Téléchargement impossible : ", "Download failed: ",
            "Document prêt", "Document ready",
            "Enregistrer", "Save",
            "Partager", "Share",
            "Partager le document", "Share document",
            "Document enregistré", "Document saved",
            "Enregistrement impossible", "Could not save",
            "Connexion de secours indisponible", "Backup connection unavailable",
            "Réponse trop volumineuse", "Response too large",
            "Réessayer", "Try again",
            "Cette mise à jour est obligatoire.", "This update is required.",
            "Réglages", "Settings",
            "Options Lumora", "Lumora options",
            "Ouverture de l'accueil…", "Opening home…",
            "Lien non autorisé", "Link not allowed",
            "Action inconnue", "Unknown action",
            "Action impossible : ", "Action failed: ",
            "Connexion interrompue. Vérifiez l'historique de vos opérations dans votre compte avant de recommencer.",
            "Connection interrupted. Check your account history before trying again.",
            "La connexion de secours a été interrompue.", "The backup connection was interrupted.",
            "La page n'est pas accessible pour le moment.", "This page is not available right now.",
            "Le service est momentanément indisponible.", "The service is temporarily unavailable.",
            "Le service est momentanément indisponible. Vérifiez l'historique de vos opérations dans votre compte avant de recommencer.",
            "The service is temporarily unavailable. Check your account history before trying again.",
            "Choisir une pièce jointe", "Choose an attachment",
            "Sélecteur de fichiers indisponible", "File picker unavailable",
            "Localisation", "Location",
            "Lumora souhaite utiliser votre position pour cette fonction.", "Lumora would like to use your location for this feature.",
            "Micro", "Microphone",
            "Lumora a besoin du micro pour vos appels.", "Lumora needs the microphone for your calls.",
            "autorisé", "allowed",
            "non autorisé", "not allowed",
            "\nMicro : ", "\nMicrophone: ",
            "Continuer", "Continue",
            "Pas maintenant", "Not now",
            "Ce lien ne peut pas être ouvert.", "This link cannot be opened.",
            "Aucune application disponible pour ce lien.", "No app available for this link.",
            "Connexion indisponible", "Connection unavailable",
            "Ouvrir mon compte", "Open my account",
            "Bienvenue sur Lumora", "Welcome to Lumora",
            "Connexion Tor", "Tor connection",
            "Vérification de la connexion…", "Checking the connection…",
            "Aucune connexion Internet. Lumora se rechargera dès que le réseau sera de retour.", "No Internet connection. Lumora will reload when the network is back.",
            "Accès direct rétabli", "Direct access restored",
            "\nPassage par Tor…", "\nSwitching to Tor…",
            "Recherche d'un chemin de connexion…", "Looking for a connection route…",
            "Tor est indisponible. Réessayez ou désactivez Tor dans les réglages.", "Tor is unavailable. Try again or turn Tor off in settings.",
            "Accueil", "Home",
            "Actualiser", "Refresh",
            "Tor activé pour cette session.", "Tor is on for this session.",
            "Tor activé automatiquement : Lumora est bloqué sur ce réseau.", "Tor turned on automatically: Lumora is blocked on this network.",
            "Tor s'active seul si Lumora est bloqué.", "Tor turns on by itself if Lumora is blocked.",
            "Verrouillage", "Lock",
            "Mises à jour", "Updates",
            "Autorisations", "Permissions",
            "Aide", "Help",
            "Tor activé", "Tor on",
            "Tor désactivé", "Tor off",
            "autorisées", "allowed",
            "non autorisées", "not allowed",
            "autorisée", "allowed",
            "non autorisée", "not allowed",
            "Notifications : ", "Notifications: ",
            "\nLocalisation : ", "\nLocation: ",
            "\nMises à jour : ", "\nUpdates: ",
            "Réglages Android", "Android settings",
            "Autorisez les notifications et la localisation pour profiter de toute l'application.", "Allow notifications and location to get the most out of the app.",
            "Plus tard", "Later",
            "Autorisez Lumora à installer ses mises à jour.", "Allow Lumora to install its updates.",
            "Ouvrir les réglages", "Open settings",
            "Verrouillage désactivé", "Lock turned off",
            "Configurez une biométrie ou un code de verrouillage Android.", "Set up biometrics or an Android screen lock.",
            "Déverrouiller Lumora", "Unlock Lumora",
            "La page a changé. Réessayez.", "The page changed. Try again.",
            "Compte Google indisponible", "Google account unavailable",
            "Ajoutez un compte Google dans Android ou utilisez votre mot de passe.", "Add a Google account in Android or use your password.",
            "Connexion Google annulée ou indisponible. Vous pouvez utiliser votre mot de passe.", "Google sign-in cancelled or unavailable. You can use your password.",
            "Notifications périodiques désactivées", "Periodic notifications off",
            "Lumora vérifiera vos notifications environ toutes les 15 minutes.", "Lumora will check your notifications about every 15 minutes.",
            "Activer", "Turn on",
            "Annuler", "Cancel",
            "Notifications non autorisées", "Notifications not allowed",
            "Notifications périodiques activées", "Periodic notifications on",
            "Nouvelle notification", "New notification",
            "Téléchargement interrompu : relancez la mise à jour.", "Download interrupted: restart the update.",
            "Mise à jour", "Update",
            "Téléchargement…", "Downloading…",
            "Continuer en arrière-plan", "Continue in background",
            "Téléchargement : ", "Downloading: ",
            " · via Tor", " · via Tor",
            "Application à jour", "App is up to date",
            "Android trop ancien pour cette version", "Android is too old for this version",
            "Nouvelle version disponible.", "New version available.",
            "Mettre à jour", "Update",
            "Connexion Tor en cours, réessayez dans un instant.", "Tor is connecting, try again in a moment.",
            "Vérification indisponible. Réessayez plus tard.", "Check unavailable. Try again later.",
            "Téléchargement déjà en cours", "Download already in progress",
            "Mise à jour Lumora", "Lumora update",
            "Téléchargement de la version ", "Downloading version ",
            "Téléchargement annulé", "Download cancelled",
            "Téléchargement interrompu. Réessayez.", "Download interrupted. Try again.",
            "Mise à jour refusée : ", "Update refused: ",
            "Autoriser l'installation", "Allow installation",
            "Autorisez Lumora à installer la mise à jour, puis revenez ici.", "Allow Lumora to install the update, then come back here.",
            "Mise à jour prête", "Update ready",
            "Fichier et signature vérifiés.", "File and signature verified.",
            "Installer", "Install",
            "Installateur indisponible", "Installer unavailable",
            "Mises à jour Lumora", "Lumora updates",
            "Lumora a été mis à jour", "Lumora was updated",
            "Touchez pour rouvrir l'application.", "Tap to reopen the app.",
            "Connexion Tor directe…", "Direct Tor connection…",
            "Essai du pont ", "Trying bridge ",
            "Le réseau ne résout plus l'adresse de Lumora.", "The network no longer resolves Lumora's address.",
            "Le réseau renvoie une fausse adresse pour Lumora.", "The network returns a false address for Lumora.",
            "La connexion sécurisée vers Lumora est interrompue ou interceptée.", "The secure connection to Lumora is interrupted or intercepted.",
            "Le réseau signale que Lumora est bloqué.", "The network reports that Lumora is blocked.",
            "Les serveurs Lumora ne répondent pas sur ce réseau.", "Lumora servers do not respond on this network.",
    };

    /**
     * Lookup from French text to English text, filled once during class initialisation and read by
     * translate. If a French key were listed twice, the map would keep the English text of the
     * later pair, since put replaces the earlier value.
     */
    public static final HashMap<String, String> translations = new HashMap<>();

    static {
        // Static initialisers run in textual order, so this block must stay after both field
        // initialisers; otherwise messages or the map would still be null here. Stepping by two
        // visits only the French entries: for i = 0 it stores "Désactivé" → "Off", and for i = 2
        // "Désactivées" → "Off".
        for (int i = 0; i < messages.length; i += 2)
            translations.put(messages[i], messages[i + 1]);
    }

    /**
     * Reads the default locale on every call, so a change to Locale.getDefault() applies to the
     * next lookup without rebuilding anything. Only the language code is compared, so any English
     * region, such as en-GB or en-US, gets English. Every other language, not only French,
     * receives the key exactly as given. For example, translate("Fermer") gives "Close" under an
     * English locale and "Fermer" under a German one.
     */
    public static String translate(String key) {
        if (!"en".equals(Locale.getDefault().getLanguage()))
            return key;
        // A string absent from the table falls back to itself, so unlisted text, including text
        // already in English, passes through unchanged. A null key also comes back as null,
        // because HashMap accepts a null lookup and finds nothing for it here.
        String translation = translations.get(key);
        return translation != null ? translation : key;
    }
}
