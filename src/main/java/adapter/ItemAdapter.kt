package adapter

/** The no-argument Koin single of ServiceDefinition #12; nothing in the app resolves it. */
class ItemAdapter
