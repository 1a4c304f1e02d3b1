package app.settings;

/**
 * The trial sign-up details entered by the user: name (company), e-mail, phone, country, usage
 * type and plan, the way the user signed up (ActivationClient.trialSignUp).
 */
public class ImportSettings {
    public String name;
    public String email;
    public String phone;
    public String country;
    public String usageType;
    public String plan;
}
