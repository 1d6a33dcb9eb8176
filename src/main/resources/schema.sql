-- Settings read by ConfigService; times in milliseconds.
CREATE TABLE config (
    config_key VARCHAR(100) PRIMARY KEY,
    config_value VARCHAR(255) NOT NULL
);

-- Endpoint address of the MKIOS web service for each dealer MSISDN, read by RbtMkiosPersistenceService.
CREATE TABLE mkios_endpoint (
    msisdn VARCHAR(20) PRIMARY KEY,
    endpoint VARCHAR(255) NOT NULL
);

-- Audit records written by MessagesService.
CREATE TABLE log_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    major_trx_id VARCHAR(64),
    log_type VARCHAR(32),
    log_source VARCHAR(64),
    log_level VARCHAR(16),
    message VARCHAR(1000),
    payload VARCHAR(4000),
    error VARCHAR(4000),
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL
);

INSERT INTO config (config_key, config_value) VALUES ('fer.adapter.mkios.timeout.connect', '10000');
INSERT INTO config (config_key, config_value) VALUES ('fer.adapter.mkios.timeout.receive', '30000');
INSERT INTO config (config_key, config_value) VALUES ('fer.adapter.mkios.timeout.retry', '3');
INSERT INTO config (config_key, config_value) VALUES ('fer.adapter.mkios.timeout.retry.delay', '1000');
