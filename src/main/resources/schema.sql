CREATE SCHEMA IF NOT EXISTS lhia_flow;

CREATE TABLE IF NOT EXISTS lhia_flow.t_conversation (
    id BIGSERIAL PRIMARY KEY,
    conversation_id VARCHAR(255),
    conversation_chat_id VARCHAR(255),
    room_id VARCHAR(255),
    channel VARCHAR(255),
    created_at TIMESTAMP
);

CREATE TABLE IF NOT EXISTS lhia_flow.t_detail_conversation (
    id BIGSERIAL PRIMARY KEY,
    conversation_id BIGINT REFERENCES lhia_flow.t_conversation (id),
    message TEXT,
    content_type VARCHAR(255),
    file_name VARCHAR(255),
    type VARCHAR(50),
    url TEXT,
    sender VARCHAR(50),
    created_at TIMESTAMP
);

CREATE TABLE IF NOT EXISTS lhia_flow.t_file (
    id UUID PRIMARY KEY DEFAULT gen_random_uuid(),
    name VARCHAR(255),
    content_type VARCHAR(255),
    data BYTEA,
    created_at TIMESTAMP
);

CREATE TABLE IF NOT EXISTS lhia_flow.t_interactions (
    id BIGSERIAL PRIMARY KEY,
    nickname VARCHAR(255),
    identification VARCHAR(255),
    conversation_id VARCHAR(255),
    phone VARCHAR(50),
    canal VARCHAR(255),
    sub_canal VARCHAR(255),
    tipo_sub_canal VARCHAR(255),
    derivado_asesor VARCHAR(255),
    first_assignment TIMESTAMP,
    last_assignment TIMESTAMP,
    created_at TIMESTAMP
);

CREATE TABLE IF NOT EXISTS lhia_flow.t_notified_error (
    id BIGSERIAL PRIMARY KEY,
    error TEXT,
    recipients TEXT,
    created_at TIMESTAMP
);

CREATE TABLE IF NOT EXISTS lhia_flow.t_users_to_notify_error (
    id BIGSERIAL PRIMARY KEY,
    name VARCHAR(255),
    email VARCHAR(255),
    notify_when_error VARCHAR(10)
);

CREATE OR REPLACE VIEW lhia_flow.view_interactions_report AS
SELECT id AS id_sistema,
       nickname,
       identification,
       conversation_id,
       created_at AS created_date_time,
       TO_CHAR(created_at, 'YYYY-MM-DD') AS creation_date,
       TO_CHAR(created_at, 'HH24:MI:SS') AS creation_time,
       phone,
       TO_CHAR(first_assignment, 'YYYY-MM-DD') AS first_assignment_date,
       TO_CHAR(first_assignment, 'HH24:MI:SS') AS first_assignment_time,
       TO_CHAR(last_assignment, 'YYYY-MM-DD') AS last_assignment_date,
       TO_CHAR(last_assignment, 'HH24:MI:SS') AS last_assignment_time,
       canal,
       sub_canal,
       tipo_sub_canal,
       derivado_asesor
FROM lhia_flow.t_interactions;
