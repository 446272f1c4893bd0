package app.agreements

/** agreement.AgreementItem under the name the code imports. */
typealias AgreementItem = agreement.AgreementItem
