package unnamed;

/** What a probe of one host found, with the sentence that tells the user. */
public enum ConnectionState {
    OK(null),
    DNS_FAILURE("Le réseau ne résout plus l'adresse de Lumora."),
    FALSE_ADDRESS("Le réseau renvoie une fausse adresse pour Lumora."),
    TLS_INTERCEPTED("La connexion sécurisée vers Lumora est interrompue ou interceptée."),
    BLOCKED("Le réseau signale que Lumora est bloqué."),
    CONNECTION_BLOCKED("Les serveurs Lumora ne répondent pas sur ce réseau.");

    public final String message;

    ConnectionState(String message) { this.message = message; }
}
